/*
 * Describes one menu entry: a key string, a display label, a numeric menu id and optional
 * visibility and enabled conditions. The full constructor parses each condition once with
 * ExpressionBuilder against the given session; isVisible and isEnabled then evaluate the stored
 * expressions on every call and treat a missing condition as true. The shorter constructors chain
 * to it with a null session and no conditions, so no expression is built for them.
 */
package com.elleren.dialog2;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.Expression;
import com.elleren.expression.ExpressionBuilder;
import com.elleren.util.ParseUtils;

public final class MenuItem2 {
   /**
    * The key the item is created with, e.g. _calibrate_tps; also checked against std_separator.
    */
   private String key;
   private String label;
   /**
    * -1 when no id is given; a passed 0 is also stored as -1.
    */
   private int menuId;
   private Expression visibleExpr;
   private Expression enabledExpr;

   /**
    * Label stays null, so the item gets the separator text or an empty label.
    */
   public MenuItem2(String paramName) {
      this(paramName, (String)null);
   }

   public MenuItem2(String lbl, String paramName) {
      this(lbl, paramName, -1);
   }

   public MenuItem2(String lbl, String paramName, int paramId) {
      this((EcuSession)null, lbl, paramName, paramId, (String)null, (String)null);
   }

   /**
    * The lbl argument becomes the key and paramName the shown label, with ampersands stripped.
    * With no label, a key of std_separator in any letter case, e.g. STD_SEPARATOR, shows five
    * dashes; any other key shows an empty string.
    */
   public MenuItem2(EcuSession registry, String lbl, String paramName, int paramId, String visibilitySpec, String enabledSpec) {
      this.key = lbl;
      if (paramName != null) {
         this.label = ParseUtils.stripAmpersands(paramName);
      } else if (this.key.equalsIgnoreCase("std_separator")) {
         this.label = "-----";
      } else {
         this.label = "";
      }

      this.menuId = paramId == 0 ? -1 : paramId;
      if (visibilitySpec != null) {
         ExpressionBuilder builder = new ExpressionBuilder();
         this.visibleExpr = builder.build(visibilitySpec, registry, null);
      }

      if (enabledSpec != null) {
         ExpressionBuilder builder = new ExpressionBuilder();
         this.enabledExpr = builder.build(enabledSpec, registry, null);
      }

   }

   public final String getKey() {
      return this.key;
   }

   public final String getLabel() {
      return this.label;
   }

   public final int getMenuId() {
      return this.menuId;
   }

   public final boolean isEnabled() {
      // A condition counts as true when it evaluates to any nonzero float, e.g. 1 or -0.5; only 0
      // disables.
      return this.enabledExpr == null || this.enabledExpr.evaluateFloat() != 0.0F;
   }

   public final boolean isVisible() {
      return this.visibleExpr == null || this.visibleExpr.evaluateFloat() != 0.0F;
   }
}
