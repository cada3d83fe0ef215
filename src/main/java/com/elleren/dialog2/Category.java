/*
 * Holds one menu category: a title, a name, a list of menu items and an optional enable expression
 * evaluated against the ECU session. Registry and DialogLoader add items to the list returned by
 * getItems, and isEnabled and countEnabled are read afterwards to decide what is enabled.
 */
package com.elleren.dialog2;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.Expression;
import com.elleren.expression.ExpressionBuilder;
import com.elleren.util.ParseUtils;

import java.util.ArrayList;

public final class Category {

    private String title;

    private ArrayList<MenuItem2>items;

    private Expression enabledBinding;

    private EcuSession device;

    private String name;

    public Category(EcuSession device, String name, String title, String enabledExpr)
    {
        if (title!=null)
        {
            // The title is normalised through ParseUtils before it is stored, so Registry compares
            // titles against the processed text.
            title= ParseUtils.stripAmpersands(title);
        }
        this.name=name;
        if (this.name ==null)
        {
            this.name ="main";
        }
        this.title=title;
        this.items=new ArrayList<MenuItem2>();
        if (enabledExpr!=null)
        {
            // The expression is built from the device parameter, because the device field is not
            // assigned until the constructor's last line.
            this.enabledBinding=new ExpressionBuilder().build(enabledExpr,device,null);
        }
        this.device=device;
    }

    public final EcuSession getDevice()
    {
        return device;
    }

    public final String getTitle()
    {
        return title;
    }

    public final ArrayList<MenuItem2> getItems() {
        return items;
    }

    /**
     * With no expression the category counts as enabled; otherwise any nonzero result enables it,
     * e.g. 1.0 enabled, 0.0 disabled.
     */
    public final boolean isEnabled() {
        return (enabledBinding==null)||(enabledBinding.evaluateFloat()!=0.0f);
    }

    public final String getName() {
        return name;
    }

    /**
     * Counts the items whose own isEnabled is true; an empty list gives 0.
     */
    public final int countEnabled()
    {
        int count=0;
        for(MenuItem2 item:items)
        {
            if (item.isEnabled())
            {
                count++;
            }
        }
        return count;
    }

    public final int countItems() {
        return items.size();
    }
}
