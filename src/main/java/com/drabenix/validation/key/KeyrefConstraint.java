package com.drabenix.validation.key;

import com.drabenix.util.Stack;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.KeyGroup;

/**
 * This Object encapsulates the behavior of a keyref constraint.
 */
public class KeyrefConstraint extends AbstractConstraint {
    /**
     * The class identifier of this constraint.
     */
    public static final int CLASS = -409; 

    /**
     * The name associated with this constraint.
     */
    public static final String NAME = "Keyref"; 

    /**
     * A pool of verifiers; getVerifier takes one from here before creating a new one.
     */
    protected final Stack<KeyVerifier> m_keyVerifiers;
    
    /**
     * The name of the key constraint to which we refer.
     */
    protected final QName m_refers; 
    
    /**
     * The referenced key constraint.
     */
    protected KeyConstraint m_keyConstraint; 
    
    /**
     * Creates a keyref constraint.
     * 
     * @param name
     *                The name of the keyref
     * @param selector
     *                The element of the keyref.
     * @param refer
     *                The name of the key referenced by this keyref.
     */
    public KeyrefConstraint(QName name, Element selector, QName refer) {
        super(name, selector);

        assert(refer != null):
          "KeyrefConstraint(): refers is null.";
       
        m_refers = refer;
        
        m_keyVerifiers = new Stack<KeyVerifier>();
    }

    /**
     * This method must be a replacement method for instanceof.
     * Return <code>true</code> if this is a KeyConstraint.
     * Return <code>false</code> if this is a KeyrefConstraint.
     */
    public final boolean isKeyConstraint() {
      return false;
    }

    /**
     * This method gets the type identifier for this constraint.
     * 
     * @return the type identifier for this constraint.
     */
    public String getType() {
        return KeyrefConstraint.NAME;
    }

    /**
     * Returns a cached verifier when one is available; otherwise
     * creates a new one.
     * 
     * @return the verifier.
     */
    public final ComponentVerifier getVerifier() {
      // Field counts of one or less, zero included, get a SingleKeyrefVerifier.
      if (m_keyVerifiers.isEmpty()) {
        // Create a new verifier.
        if (m_fieldCount > 1) {
          return new MultiKeyrefVerifier(this, m_fieldCount);
        } else {
          return new SingleKeyrefVerifier(this);
        }
      } else {
        return m_keyVerifiers.pop();
      }
    }

    /**
     * @return true when the given constraint is the key this keyref
     * refers to.
     */
    @Override
    public final boolean refersTo(IdentityConstraint keyConstraint) {
      // Names are compared by unique id only, so a keyref matches a key exactly when both names
      // map to the same id.
      return keyConstraint.getName().getUniqueId() == 
        m_refers.getUniqueId();
    }

    /**
     * @internal
     * This method should never be called as the KeyrefConstraint has no KeyGroup
     * for itself.
     */
    @Override
    protected final KeyGroup newKeyGroup() {
      // Keyref verifiers add references to the KeyGroup passed to verify, so this constraint never
      // builds one of its own.
      throw new UnsupportedOperationException("newKeyGroup");
    }
}
