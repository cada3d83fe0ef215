/*
 * A panel that navigates to another dialog, either by a name looked up lazily through the
 * session's controller or by a dialog object supplied directly for pages PanelBuilder creates
 * implicitly. It also carries a compass direction parsed from the destination text, and it reports
 * itself as actionable.
 */
package com.elleren.dialog2;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.ExpressionBuilder;

public final class DialogLink extends Panel {
    private String name2;
    private Direction direction;
    private Dialog2 linkedDialog;

    public DialogLink(EcuSession device,String dialogTitle,String dialogDestination,String visibilityExpr)
    {
        // Direction stays UNDEFINED for null or unrecognised destination text; matching ignores
        // case, e.g. "North" gives NORTH.
        this.direction=Direction.UNDEFINED;

        this.name2=dialogTitle;

        // The visibility expression is skipped when no session is given, as with the name-only
        // constructors, so those links are always enabled.
        if (visibilityExpr!=null && device!=null)
        {
            this.binding=new ExpressionBuilder().build(visibilityExpr,device,null);
        }
        if (dialogDestination!=null)
        {
            if (dialogDestination.equalsIgnoreCase("north"))
            {
                direction=Direction.NORTH;
            }
            else if (dialogDestination.equalsIgnoreCase("east"))
            {
                direction=Direction.EAST;
            }
            else if (dialogDestination.equalsIgnoreCase("south"))
            {
                direction=Direction.SOUTH;
            }
            else if (dialogDestination.equalsIgnoreCase("west"))
            {
                direction=Direction.WEST;
            }
        }
    }

    public DialogLink(String dialogTitle) {
        this(dialogTitle,null);
    }

    public DialogLink(String dialogTitle, String dialogDestination) {
        this(null,dialogTitle,dialogDestination,null);
    }

    /**
     * Used by PanelBuilder: the name is null, so resolveDialog returns the dialog set here and
     * never performs a lookup.
     */
    protected DialogLink(Dialog2 implicitPage) {
        this((String)null,(String)null);
        this.linkedDialog=implicitPage;
    }

    public final Direction getDirection()
    {
        return direction;
    }

    public final Dialog2 resolveDialog(EcuSession device,String label)
    {
        // The first non-null lookup result is cached; a null result is not, so a later call looks
        // up again.
        if (linkedDialog==null)
        {
            linkedDialog=device.getController().findDialog(name2,label);
        }
        return linkedDialog;
    }

    public final String getName3()
    {
        return name2;
    }

    @Override
    public final boolean isActionable()
    {
        return true;
    }
}
