/*
 * A dropdown dialog member bound to a session variable, with an optional visibility expression.
 * The options are the names of the session's primary variables. The selected index is found by
 * reading the bound variable as a byte position and locating the variable that owns that position
 * among the options.
 */
package com.elleren.dialog2;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.ExpressionBuilder;
import com.elleren.expression.VariableRef;
import com.elleren.h.model.Entity;
import com.elleren.h.model.OffsetVariable;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ScaledVariable;
import com.elleren.util.LabelFixer;

import java.util.ArrayList;
import java.util.List;

public final class SelectPanel extends Panel
{
    private EcuSession device;

    private VariableRef valueBinding;

    private VariableRef optionsBinding;

    public SelectPanel(EcuSession session, String caption, String variable, String optionsSrc, String visibilityExpr)
    {
        this.device=session;
        this.setName(LabelFixer.fixLabels(caption));
        if (visibilityExpr!=null)
        {
            this.binding=new ExpressionBuilder().build(visibilityExpr,session,null);
        }
        this.valueBinding =new VariableRef(variable,null,session);
        this.optionsBinding=new VariableRef(optionsSrc,null,session);
    }

    public final VariableRef getBinding()
    {
        return valueBinding;
    }

    public final List<String> getOptions()
    {
        List<String>options=new ArrayList<String>();
        // A fresh list is built on every call, in the order the session returns the variables.
        for(OffsetVariable pv:device.getPrimaryVariables())
        {
            options.add(pv.getName());
        }
        return options;
    }

    public final int getSelectedIndex()
    {
        Entity valueEntity=valueBinding.resolve();
        if (valueEntity!=null)
        {
            if (valueEntity instanceof RangedVariable)
            {
                // The value is truncated to an int; e.g. 12.7 becomes position 12.
                int position=(int) ((RangedVariable)valueEntity).getValue();

                ScaledVariable owner =device.getByteOwner(position);

                if (owner!=null)
                {
                    // indexOf gives -1 when the owner's name is not among the options.
                    return getOptions().indexOf(owner.getName());
                }
            }
        }
        // An unresolved variable, a value that is not a RangedVariable, or a position with no
        // owner falls back to the first option.
        return 0;
    }
}
