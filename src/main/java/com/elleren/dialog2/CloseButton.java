/*
 * Describes a dialog button that names a target key value and a close behaviour code parsed from a
 * mode string, with an optional visibility expression. getTarget resolves the target through the
 * session on every call rather than caching it.
 */
package com.elleren.dialog2;

import com.elleren.ecu.EcuSession;
import com.elleren.ecu.KeyValue;
import com.elleren.expression.ExpressionBuilder;
import com.elleren.util.LabelFixer;

public final class CloseButton extends Panel
{
    private String label;
    private EcuSession device;
    private int closeMode=0;

	public CloseButton(EcuSession session, String caption, String target, String visibilityExpr, String isEnabledStr)
    {
        this.label=target;
        this.device=session;
        this.setName(LabelFixer.fixLabels(caption));

        // The mode string is dereferenced here, so it must not be null; the shorter constructors
        // pass "", which matches no option and leaves mode 0. Matching ignores case.
        if (isEnabledStr.equalsIgnoreCase("clickOnClose"))
        {
            closeMode=1;
        }
        else if (isEnabledStr.equalsIgnoreCase("clickOnCloseIfEnabled"))
        {
            closeMode=2;
        }
        else if (isEnabledStr.equalsIgnoreCase("clickOnCloseIfDisabled"))
        {
            closeMode=3;
        }

        if (visibilityExpr!=null)
        {
            this.binding=new ExpressionBuilder().build(visibilityExpr,session,null);
        }
	}

    public CloseButton(EcuSession session, String caption, String ini2) {
        this(session,caption,ini2,null,"");
    }

    public CloseButton(EcuSession session, String caption, String ini2, String visibilityExpr) {
        this(session,caption,ini2,visibilityExpr,"");
    }

    public final String getLabel()
    {
        return label;
    }

	/*
     *  0 none
	 *  1 clickOnClose
	 *  2 clickOnCloseIfEnabled
	 *  3 clickOnCloseIfDisabled
	 */
    public final int getCloseMode()
    {
        return closeMode;
    }

    public final KeyValue getTarget()
    {
        // Returns whatever findKeyValue gives for the stored target name.
        return device.findKeyValue(label);
    }
}
