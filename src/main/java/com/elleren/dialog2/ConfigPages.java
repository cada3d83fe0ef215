/*
 * Registers extra configuration content on an EcuSession through a DialogLoader: a hidden
 * ten-entry temperature table, per-bank and shared engine constant panels, acceleration and warmup
 * graphs, Tools and SHORTCUTS menus, and message-only pages. The constructor grows the session's
 * last page and registers the temperature table, so the session's pages must already be loaded
 * when this class is built. Each beginClosablePanel call is followed by the addPanel calls that
 * make up that panel's rows, so the order of calls shapes the panel tree. DialogLinks name panels
 * and graphs by string and often point at ones declared later in the same method. The accel and
 * warmup methods first look channels up by name, and add nothing, or leave out single rows, when
 * those channels are absent.
 */
package com.elleren.dialog2;

import com.elleren.ecu.EcuSession;
import com.elleren.logger.graph.GraphDefinition;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.Table2DField;
import com.elleren.util.BooleanSettings;

/**
 * Adds ElleRen's own dialog panels, menus, graphs and fields to an ECU session. The constructor
 * appends the hidden ElleRen_temp table before any panel is built.
 */
public final class ConfigPages {
   /**
    * Receives every panel, link, category and menu item built here.
    */
   private final DialogLoader paramStore;
   /**
    * Session whose pages, channels and dialogs are read and extended; every add method and
    * addTempTable share it.
    */
   private final EcuSession configAccess;
   /**
    * Eight option labels shared by every squirts-per-cycle field; the array's length is also
    * passed to each field as its size.
    */
   private final static String[] numberLabels = { "1", "2", "3", "4", "5", "6", "7", "8" };

   /**
    * Both fields must be set before addTempTable runs, because that method reads configAccess.
    */
   public ConfigPages(DialogLoader dialogLoader, EcuSession session) {
      this.paramStore = dialogLoader;
      this.configAccess = session;
      this.addTempTable();
   }

   /**
    * Picks Celsius or Fahrenheit from the ecu_setting_CELSIUS preference, then stores ten default
    * temperatures in a new S16 table appended after the last page's data. The unit choice decides
    * the defaults, the unit label, and the scale and offset strings handed to the field;
    * Fahrenheit keeps an offset of zero.
    */
   private void addTempTable() {
      float noOffset = 0.0F;
      int[] defaultTemps;
      float scaling;
      String units;
      if (BooleanSettings.isSettingEnabled("ecu_setting_CELSIUS")) {
         noOffset = -320.0F;
         // One Celsius default per table slot; this array must keep exactly ten values, since only
         // ten slots (20 bytes) are reserved below and the loop writes one slot per array element.
         defaultTemps = new int[]{-40, -29, -18, -7, 4, 16, 27, 38, 54, 71};
         units = "℃";
         scaling = 0.05555F;
      } else {
         // Fahrenheit defaults: 20-degree steps from -40 up to 100, then 30-degree steps to 160.
         defaultTemps = new int[]{-40, -20, 0, 20, 40, 60, 80, 100, 130, 160};
         units = "℉";
         scaling = 0.1F;
      }

      // With no pages the table is skipped and no ElleRen_temp field is registered, though
      // addWarmupCurve still names it as an axis.
      int pageCount = this.configAccess.getPageCount();
      if (pageCount != 0) {
         // Grow the last page by 20 bytes to hold ten S16 temperature values after its original end.
         byte[][] pageData = this.configAccess.getPageData();
         // The page is replaced rather than grown in place, since Java arrays have a fixed length;
         // the copy keeps every original byte at the same index and leaves the 20 new bytes zero.
         byte[] lastPage = pageData[pageCount - 1];
         int originalLength = lastPage.length;
         byte[] resizedTableIntoPage = new byte[originalLength + 20];
         System.arraycopy(lastPage, 0, resizedTableIntoPage, 0, originalLength);
         pageData[pageCount - 1] = resizedTableIntoPage;
         // The field starts at originalLength, the first of the new bytes, so it never overlaps
         // data that was already on the page; it is given pageCount for its page.
         Table2DField table = new Table2DField(this.configAccess, "ElleRen_temp", Float.toString(scaling), Float.toString(noOffset), pageCount, "S16", originalLength);
         table.setLabelBinding(units);
         // The same -40 to 200 limits are used whether the units are Celsius or Fahrenheit.
         table.setLimits("-40", "200");
         table.setFractionDigits(0);
         // Ten entries, matching both the 20 reserved bytes and the ten defaults.
         table.setFromString("[   10]");
         // Hidden and disabled; addWarmupCurve uses it as a graph axis by its name.
         table.setVisible(false);
         table.setEnabled(false);
         // The channel is added before setValue runs, so the loop writes into a field the session
         // already holds.
         this.configAccess.addChannel(table);

         // Writes each default by index as a float, e.g. in Fahrenheit index 2 stores 0 and index
         // 9 stores 160.
         for(int idx = 0; idx < defaultTemps.length; ++idx) {
            table.setValue(idx, (float)defaultTemps[idx]);
         }
      }
   }

   /**
    * Builds one Engine Constants panel per bank suffix, "1" and "2". Each panel lists
    * ElleRen_squirts_per_cycle_ plus the suffix, a field this loop registers only after adding the
    * panel.
    */
   public final void addEngineConstants(EcuSession session) {
      // Every per-bank channel named below is a base name plus one of these, e.g. injOpen1 and
      // injOpen2.
      String[] bankSuffixes = {"1", "2"};

      for(int suffixIndex = 0; suffixIndex < bankSuffixes.length; ++suffixIndex) {
         String currentSuffix = bankSuffixes[suffixIndex];
         // Each bank gets its own panel id, std_constants_1 or std_constants_2, so the two panels
         // don't share a name.
         this.paramStore.beginClosablePanel("std_constants_" + currentSuffix, "Engine Constants " + currentSuffix);
         // Both bank panels link to the same _ElleRen_required_fuel panel, which addInjectionPage
         // declares.
         this.paramStore.addPanel(new DialogLink("_ElleRen_required_fuel"));
         // Rows are built on the session argument, while the squirts field below is built on
         // configAccess.
         this.paramStore.addPanel(new CheckPanel(session, "Injector Opening Time", "injOpen" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Battery Voltage Correction", "battFac" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "PWM Current Limit", "injPwmP" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "PWM Time Threshold", "injPwmT" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Fast Idle Threshold", "fastIdleT" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Barometric Correction", "baroCorr" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Control Algorithm", "algorithm" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Squirts Per Engine Cycle", "ElleRen_squirts_per_cycle_" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Injector Staging", "alternate" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Engine Stroke", "twoStroke" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Number of Cylinders", "nCylinders" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Injector Port Type", "injType" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Injectors", "nInjectors" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "MAP Type", "mapType" + currentSuffix, false));
         this.paramStore.addPanel(new CheckPanel(session, "Engine Type", "engineType" + currentSuffix, false));
         // Like addTempTable, the field takes the session's page count as its page.
         int pageId = this.configAccess.getPageCount();
         BitEnumField bitEnumField = new BitEnumField(this.configAccess, "ElleRen_squirts_per_cycle_" + currentSuffix, pageId, "U08", numberLabels.length);
         bitEnumField.setEnabled(false);
         // Bits 0 to 2 make three bits, room for eight values, one per entry in numberLabels.
         bitEnumField.setFromString("[0:2]");
         bitEnumField.setOptions(numberLabels);
         this.configAccess.addChannel(bitEnumField);
      }

   }

   /**
    * Builds the unsuffixed injection panel. It links to _ElleRen_required_fuel, which holds only a
    * placeholder entry with no field name, and to _std_injection_panel; both are declared after
    * the links.
    */
   public final void addInjectionPage(EcuSession session) {
      this.paramStore.beginClosablePanel("std_injection", "Injection control");
      this.paramStore.addPanel(new DialogLink("_ElleRen_required_fuel"));
      this.paramStore.addPanel(new DialogLink("_std_injection_panel"));
      this.paramStore.beginClosablePanel("_ElleRen_required_fuel", "");
      // A row with a null field name, so it is bound to no channel.
      this.paramStore.addPanel(new CheckPanel(session, "dummy", (String)null, false));
      this.paramStore.beginClosablePanel("_std_injection_panel", "Injection control");
      this.paramStore.addPanel(new CheckPanel(session, "Control Algorithm", "algorithm", false));
      // Unsuffixed, unlike the per-bank ElleRen_squirts_per_cycle_1 and _2, and registered at the
      // end of this method.
      this.paramStore.addPanel(new CheckPanel(session, "Squirts Per Engine Cycle", "ElleRen_squirts_per_cycle", false));
      this.paramStore.addPanel(new CheckPanel(session, "Injector Staging", "alternate", false));
      this.paramStore.addPanel(new CheckPanel(session, "Engine Stroke", "twoStroke", false));
      this.paramStore.addPanel(new CheckPanel(session, "Number of Cylinders", "nCylinders", false));
      this.paramStore.addPanel(new CheckPanel(session, "Injector Port Type", "injType", false));
      this.paramStore.addPanel(new CheckPanel(session, "Injectors", "nInjectors", false));
      this.paramStore.addPanel(new CheckPanel(session, "Engine Type", "engineType", false));
      int pageId = this.configAccess.getPageCount();
      // Built the same way as the per-bank squirts fields: page count as page, U08, eight options,
      // bits 0 to 2.
      BitEnumField bitEnumField = new BitEnumField(this.configAccess, "ElleRen_squirts_per_cycle", pageId, "U08", numberLabels.length);
      bitEnumField.setEnabled(false);
      bitEnumField.setFromString("[0:2]");
      bitEnumField.setOptions(numberLabels);
      this.configAccess.addChannel(bitEnumField);
   }

   /**
    * Adds MAP-rate and TPS-rate accel enrichment graphs and a nested Time-based Accel Enrichment
    * panel, but only when all four rate and bin channels exist for the chosen suffix. Under
    * std_accel sit three panels, north (graphs), mid (blend setting) and south, and south nests a
    * second level split into west and east columns.
    */
   public final void addAccelEnrichment() {
      boolean isSpeeduinoLegacy = false;
      String accelSuffix = "";
      // A maeRates4 channel marks the older layout: every suffixed lookup below then uses 4, e.g.
      // maeBins4 and tpsThresh4, and the blend is read from mapProportion4 instead of
      // tpsProportion.
      if (this.configAccess.findChannel("maeRates4") != null) {
         isSpeeduinoLegacy = true;
         accelSuffix = "4";
      }

      // If any one of the four channels is missing, the method adds no graph, panel or link at
      // all.
      if (this.configAccess.findChannel("maeRates" + accelSuffix) != null && this.configAccess.findChannel("maeBins" + accelSuffix) != null && this.configAccess.findChannel("taeRates" + accelSuffix) != null && this.configAccess.findChannel("taeBins" + accelSuffix) != null) {
         // These dialog ids are the names the DialogLinks in std_accel_ae_north point at, so the
         // two must change together.
         GraphDefinition mapDotGraph = new GraphDefinition("std_accel_mapdot_curve", "MAP AE", this.configAccess, (byte)0);
         mapDotGraph.addXAxisVariables(new String[]{"Rate", "PW Adder"});
         mapDotGraph.setXAxisName("maeRates" + accelSuffix);
         mapDotGraph.addYAxisVariable("maeBins" + accelSuffix);
         mapDotGraph.setXRange("0", "0", 6);
         mapDotGraph.setYRange("0", "0", 6);
         this.configAccess.addDialog(mapDotGraph);
         GraphDefinition tpsDotGraph = new GraphDefinition("std_accel_tpsdot_curve", "TPS AE", this.configAccess, (byte)0);
         tpsDotGraph.addXAxisVariables(new String[]{"Rate", "PW Adder"});
         tpsDotGraph.setXAxisName("taeRates" + accelSuffix);
         tpsDotGraph.addYAxisVariable("taeBins" + accelSuffix);
         tpsDotGraph.setXRange("0", "0", 6);
         tpsDotGraph.setYRange("0", "0", 6);
         this.configAccess.addDialog(tpsDotGraph);
         this.paramStore.beginClosablePanel("std_accel", "Time-based Accel Enrichment");
         this.paramStore.addPanel(new DialogLink("std_accel_ae_north"));
         this.paramStore.addPanel(new DialogLink("std_accel_ae_mid"));
         this.paramStore.addPanel(new DialogLink("std_accel_ae_south"));
         this.paramStore.beginClosablePanel("std_accel_ae_north", "");
         String mapDotVisibility;
         String tpsDotVisibility;
         // Legacy: mapProportion4 is a 1/0 choice, so exactly one graph shows. Otherwise
         // tpsProportion is a TPS percentage: 0 shows only the MAP graph, 100 only the TPS graph,
         // and 50 shows both.
         if (isSpeeduinoLegacy) {
            mapDotVisibility = "{mapProportion4 == 1}";
            tpsDotVisibility = "{mapProportion4 == 0}";
         } else {
            mapDotVisibility = "{tpsProportion < 100}";
            tpsDotVisibility = "{tpsProportion > 0}";
         }

         this.paramStore.addPanel(new DialogLink(this.configAccess, "std_accel_mapdot_curve", "West", mapDotVisibility));
         this.paramStore.addPanel(new DialogLink(this.configAccess, "std_accel_tpsdot_curve", "East", tpsDotVisibility));
         this.paramStore.beginClosablePanel("std_accel_ae_mid", "Blending");
         if (isSpeeduinoLegacy) {
            this.paramStore.addPanel(new CheckPanel(this.configAccess, "Throttle Position vs Manifold Pressure Accel Enrichment Strategy", "mapProportion4", false));
         } else {
            this.paramStore.addPanel(new CheckPanel(this.configAccess, "Accel enrichment TPSdot<->MAPdot blend. Percent TPS driven", "tpsProportion", false));
         }

         // south holds one link to south_south, which splits into a west column with TPS
         // threshold, decel and cold settings and an east column with MAP threshold and timing.
         this.paramStore.beginClosablePanel("std_accel_ae_south", "");
         this.paramStore.addPanel(new DialogLink("std_accel_ae_south_south"));
         this.paramStore.beginClosablePanel("std_accel_ae_south_south", "");
         this.paramStore.addPanel(new DialogLink("std_accel_ae_south_west"));
         this.paramStore.addPanel(new DialogLink("std_accel_ae_south_east"));
         this.paramStore.beginClosablePanel("std_accel_ae_south_east", "");
         // MAP threshold and accel time take the suffix; aeEndPW and aeTaperTime are always looked
         // up without one and get a row only if present.
         this.paramStore.addPanel(new CheckPanel(this.configAccess, "Accel MAPdot threshold", "mapThresh" + accelSuffix, false));
         if (this.configAccess.findChannel("aeEndPW") != null) {
            this.paramStore.addPanel(new CheckPanel(this.configAccess, "End Pulsewidth", "aeEndPW", false));
         }

         this.paramStore.addPanel(new CheckPanel(this.configAccess, "Accel Time", "taeTime" + accelSuffix, false));
         if (this.configAccess.findChannel("aeTaperTime") != null) {
            this.paramStore.addPanel(new CheckPanel(this.configAccess, "Accel Taper Time", "aeTaperTime", false));
         }

         this.paramStore.beginClosablePanel("std_accel_ae_south_west", "");
         // Every row in this column takes the suffix, so the legacy layout needs all four
         // 4-suffixed channels.
         this.paramStore.addPanel(new CheckPanel(this.configAccess, "Accel TPSdot threshold", "tpsThresh" + accelSuffix, false));
         this.paramStore.addPanel(new CheckPanel(this.configAccess, "Decel Fuel Amount", "tdePct" + accelSuffix, false));
         this.paramStore.addPanel(new CheckPanel(this.configAccess, "Cold Accel Adder", "taeColdA" + accelSuffix, false));
         this.paramStore.addPanel(new CheckPanel(this.configAccess, "Cold Accel Multiplier", "taeColdM" + accelSuffix, false));
      }

   }

   /**
    * Adds the hidden warmup graph only when wueBins9 exists. Its X axis is the ElleRen_temp table
    * from the constructor, and enrichment is plotted from 100 to 200.
    */
   public final void addWarmupCurve() {
      if (this.configAccess.findChannel("wueBins9") != null) {
         GraphDefinition graphDef = new GraphDefinition("std_warmup", "Warmup Enrichment", this.configAccess, (byte)0);
         graphDef.addXAxisVariables(new String[]{"Coolant Temp", "Enrichment"});
         graphDef.setXAxisName("ElleRen_temp");
         graphDef.hide();
         graphDef.addYAxisVariable("wueBins9");
         graphDef.setXRange("0", "0", 6);
         graphDef.setYRange("100", "200", 6);
         this.configAccess.addDialog(graphDef);
      }

   }

   public static void placeholder() {
   }

   /**
    * Opens std_ms3Rtc with a single row built from the ElleRen_ms3_rtc string and the session
    * passed in, not configAccess.
    */
   public final void addRtcPage(EcuSession session) {
      this.paramStore.beginClosablePanel("std_ms3Rtc", "MS3 Real-time Clock");
      this.paramStore.addPanel(new CheckPanel(session, "ElleRen_ms3_rtc", false));
   }

   /**
    * Each of the four stub methods opens a panel titled Not yet implemented holding one message
    * row built with the true flag.
    */
   public final void addTriggerWizardStub() {
      this.paramStore.beginClosablePanel("std_trigwiz", "Not yet implemented");
      this.paramStore.addPanel(new CheckPanel(this.configAccess, "Not yet implemented. Please contact the developers if you would like to see this section added soon so that we can increase its priority.", true));
   }

   public final void addTimingStub() {
      this.paramStore.beginClosablePanel("std_trigwiz", "Not yet implemented");
      this.paramStore.addPanel(new CheckPanel(this.configAccess, "Not yet implemented. Please contact the developers if you would like to see this section added soon so that we can increase its priority.", true));
   }

   public final void addOutputStub() {
      this.paramStore.beginClosablePanel("std_trigwiz", "Not yet implemented");
      this.paramStore.addPanel(new CheckPanel(this.configAccess, "Not yet implemented. Please contact the developers if you would like to see this section added soon so that we can increase its priority.", true));
   }

   public final void addSensorStub() {
      this.paramStore.beginClosablePanel("std_trigwiz", "Not yet implemented");
      this.paramStore.addPanel(new CheckPanel(this.configAccess, "Not yet implemented. Please contact the developers if you would like to see this section added soon so that we can increase its priority.", true));
   }

   /**
    * Reuses the loader's Tools category when one exists and creates and adds it otherwise, so a
    * second call adds no second category.
    */
   public final void addToolsMenu() {
      Category toolsCategory = this.paramStore.findCategory("Tools");
      if (toolsCategory == null) {
         toolsCategory = new Category(this.configAccess, null, "Tools", null);
         this.paramStore.addCategory(toolsCategory);
      }

      // The item's key, _calibrate_tps, is the id of the panel opened on the next line.
      this.paramStore.addItemTo(toolsCategory, new MenuItem2("_calibrate_tps", "Calibrate TPS"));
      this.paramStore.beginClosablePanel("_calibrate_tps", "Calibrate TPS");
      // The outer panel only links to _ElleRen_std_calibrate_tps, whose one row is a dummy bound
      // to no channel.
      this.paramStore.addPanel(new DialogLink("_ElleRen_std_calibrate_tps"));
      this.paramStore.beginClosablePanel("_ElleRen_std_calibrate_tps", "");
      this.paramStore.addPanel(new CheckPanel(this.configAccess, "dummy", (String)null, false));
      // Opens _tps_total_dummy with no rows added after it.
      this.paramStore.beginClosablePanel("_tps_total_dummy", "");
   }

   /**
    * Unlike addToolsMenu, this never looks for an existing SHORTCUTS category, so each call
    * creates and adds another one.
    */
   public final void addShortcutsMenu() {
      String categoryName = "SHORTCUTS";
      Category shortcutsCategory = new Category(this.configAccess, null, categoryName, null);
      this.paramStore.addCategory(shortcutsCategory);
      this.paramStore.addItemTo(shortcutsCategory, new MenuItem2("_shortcut_recent", "Recently used"));
      this.paramStore.addItemTo(shortcutsCategory, new MenuItem2("_shortcut_favourites", "Favourites"));
   }
}
