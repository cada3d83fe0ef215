/*
 * Names a variable from expression text, finds it lazily in OutputVariableRegistry under a
 * session-qualified name, then reads its value, optionally at one or two array indices given in
 * brackets.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;
import com.elleren.h.lookup.OutputVariableRegistry;
import com.elleren.h.model.Entity;
import com.elleren.h.model.Variable;
import com.elleren.ecu.NameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * represents a reference to a variable or channel in an expression.
 * The tokeniser only picks up identifiers, not their context. 
 */
public final class VariableRef {


	private final String name;
	/**
	 * Null when the name has no bracket parts; otherwise the numeric ones in order.
	 */
	private List<Integer> indices;

	/**
	 * Cached after the first successful resolve; while it stays null each call retries.
	 */
	private Entity resolvedNode;

	private final Variable provider;
	private final Marker context;

	public List<Integer> getIndices()
	{
		return indices;
		
	}

	/**
	 * creates a variables reference from a name.
	 */
	public VariableRef(String qualifiedName, Variable provider,
			Marker context) {
		this.provider = provider;
		this.context = context;
        // Splitting on brackets: map[2][3] gives map, 2, an empty piece and 3; the empty piece
        // fails parsing and is skipped, leaving indices 2 and 3.
        String[] componentNames= qualifiedName.split("[\\[\\]]");
        if (componentNames.length>0) {
		    this.name = componentNames[0];
		} else {
		    this.name = qualifiedName;
		}
        if (componentNames.length>1) {
            indices = new ArrayList<Integer>();
            for (int i = 1; i < componentNames.length; i++) {
                try {
                    Integer indexValue = Integer.parseInt(componentNames[i]);
                    indices.add(indexValue);
                } catch (NumberFormatException e) {
                    // non-numeric parts are skipped
                }
            }
        }
	}

	/**
	 * evaluate the referenced node.
	 * @return the value, or zero if unknown.
	 */
	public final float evaluate() {
		float result = 0.0f;
		resolve();
		if (resolvedNode != null) {
			if(indices!=null){
				// Other counts, including an empty list, fall through to the plain value.
				switch (indices.size()) {
				case 1:
					return ((Variable)resolvedNode).getValueAt(indices.get(0),0);
				case 2:
					return ((Variable)resolvedNode).getValueAt(indices.get(0),indices.get(1));
				}
			}
			result = ((Variable) resolvedNode).getValue();
		}
		return result;
	}

	/**
	 * resolve the node reference to the current node.
	 */
	public final Entity resolve() {
		 if (resolvedNode == null) {
		 	// The context is cast to EcuSession; the builder passes its session here.
		 	String qualifiedName = NameUtil.qualify((EcuSession)context, name);
		 	resolvedNode = OutputVariableRegistry.INSTANCE.resolve(qualifiedName, provider, (EcuSession)context);
		 }
		 return resolvedNode;
	}
}
