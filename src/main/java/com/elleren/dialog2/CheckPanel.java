/*
 * Describes a checkbox dialog member whose label may carry a leading '!' or '#' marker, an
 * optional variable reference and an optional visibility expression. The marker is removed from
 * the stored name and kept as a flag; Dialog2.addPanel reads these flags and isNoBinding to decide
 * whether the panel merges into the previous checkbox.
 */
package com.elleren.dialog2;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.ExpressionBuilder;
import com.elleren.expression.VariableRef;
import com.elleren.util.LabelFixer;

public final class CheckPanel extends Panel
{
    private boolean hashPrefixed= false;
    private boolean bangPrefixed= false;
    private boolean noBinding= false;
    private VariableRef binding2;

    public CheckPanel(EcuSession session, String label, String labelVar, String visibilityExpr, boolean hidden)
    {
        this.setName(LabelFixer.fixLabels(label));

        // Only the first character is examined, so "!#x" keeps "#x" as its name with only the bang
        // flag set.
        if (this.getName()!=null && this.getName().length()>0)
        {
            if (this.getName().charAt(0)=='!')
            {
                this.setName(this.getName().substring(1));
                bangPrefixed =true;
            }
            else if (this.getName().charAt(0)=='#')
            {
                this.setName(this.getName().substring(1));
                hashPrefixed =true;
            }
        }

        // Without a variable name no VariableRef is created and getBinding returns null; the
        // noBinding flag records that case for merging.
        if (labelVar==null)
        {
            noBinding=true;
        }
        else
        {
            this.binding2=new VariableRef(labelVar,null,session);
        }

        // The visibility expression fills the inherited binding, which Panel.isEnabled evaluates.
        if (visibilityExpr!=null)
        {
            this.binding=new ExpressionBuilder().build(visibilityExpr,session,null);
        }

        setHidden(hidden);
    }

    public CheckPanel(EcuSession session, String label, String labelVar, boolean hidden)
    {
        this(session,label,labelVar,null,hidden);
    }

    public CheckPanel(EcuSession session, String label, boolean hidden) {
        this(session,label,null,hidden);
    }

    public final VariableRef getBinding() {
        return this.binding2;
    }

    public final boolean isHashPrefixed() {
        return hashPrefixed;
    }

    public final boolean isBangPrefixed() {
        return bangPrefixed;
    }

    public final boolean isNoBinding() {
        return noBinding;
    }
}
