/*
 * Provides one shared Gauge named "dead" whose value text reads "Assign me!" and whose bounds and
 * digit counts are all zero, parsed with a null session, for places where no real gauge is
 * assigned. The instance is built on the first getInstance call using that call's session; later
 * calls return it whatever session they pass.
 */
package com.elleren.gauge;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.ExprFactory;

/** A placeholder numeric gauge shared as a single instance */
public final class NullGauge extends Gauge {
    private static NullGauge instance;

    private NullGauge(EcuSession connection) {
        super(connection, "dead", "");
        setValue(null, "Assign me!", "");
        setMinimum(ExprFactory.parseValue( "0", null));
        setMaximum(ExprFactory.parseValue( "0", null));
        setLowDanger(ExprFactory.parseValue( "0", null));
        setHighDanger(ExprFactory.parseValue( "0", null));
        setLowWarning(ExprFactory.parseValue( "0", null));
        setHighWarning(ExprFactory.parseValue( "0", null));
        setDigits( 0, 0);
    }

    public static NullGauge getInstance(EcuSession connection) {
        if (instance == null) {
            instance = new NullGauge(connection);
        }

        return instance;
    }
}
