/*
 * A slider dialog member bound by name to a session variable, with an orientation parsed from text
 * and, in the five-argument form, a visibility expression.
 */
package com.elleren.dialog2;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.ExpressionBuilder;
import com.elleren.expression.VariableRef;

public final class SliderPanel extends Panel
{
    private String name3;
    private Orientation orientation;
    private VariableRef binding3;

    /**
     * This form takes no visibility expression, so the slider is always enabled.
     */
    public SliderPanel(EcuSession device, String label, String name2,String orientationStr)
    {
        this.setName(label);
        this.name3=name2;

        parseOrientation(orientationStr);

        this.binding3=new VariableRef(name2,null,device);
    }

    public final String getName4()
    {
        return name3;
    }

    public SliderPanel(EcuSession session, String label, String name2, String orientationStr, String visibilityExpr)
    {

        this.setName(label);

        this.name3=name2;

        parseOrientation(orientationStr);

        this.binding3=new VariableRef(name2,null,session);

        if (visibilityExpr!=null)
        {
            this.binding=new ExpressionBuilder().build(visibilityExpr,session,null);
        }
    }

    /**
     * Matching ignores case; null or unmatched text leaves orientation null, e.g. "Vertical" gives
     * VERTICAL, while "diagonal" leaves it unset.
     */
    private void parseOrientation(String value)
    {
        if (value!=null)
        {
            for(Orientation o: Orientation.values())
            {
                if (value.equalsIgnoreCase(o.toString()))
                {
                    orientation =o;
                }
            }
        }
    }

    public final VariableRef getBinding()
    {
        return binding3;
    }
}
