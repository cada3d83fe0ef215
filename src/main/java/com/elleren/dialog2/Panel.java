/*
 * Common base of dialog members: a display name, a hidden flag, and an optional visibility
 * expression that subclasses assign. isEnabled evaluates that expression on every call, and
 * notifyListener pushes the current result to a registered StateListener.
 */
package com.elleren.dialog2;

import com.elleren.expression.Expression;

public abstract class Panel
{
    protected Expression binding;
    private String name;
    private boolean hidden=false;
    private StateListener listener=null;

    public final void setListener(StateListener listener)
    {
        this.listener=listener;
    }

    public final boolean isEnabled()
    {
        // No expression means enabled; any nonzero value enables the panel.
        return (binding==null) || (binding.evaluateFloat()!=0.0f);
    }

    public final void notifyListener()
    {
        // Panels without an expression never notify, since their enabled state cannot change.
        if ((this.binding!=null) && (listener!=null))
        {
            listener.onChanged(isEnabled());
        }
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name=name;
    }

    public final boolean isHidden()
    {
        return hidden;
    }

    public final void setHidden(boolean hidden)
    {
        this.hidden=hidden;
    }

    /**
     * Subclasses that return true count as buttons in PanelBuilder.build.
     */
    public boolean isActionable()
    {
        return false;
    }
}
