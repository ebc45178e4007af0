/*
 * Keeps substitution-group mappings as a forest in which each node names an element and its
 * children are the elements that may substitute for it. addMapping links a head name to a
 * substituting element, merging existing trees where the names are already known. It also marks
 * both names in a bit set of unique ids. getMappings walks the subtree under a head, and verify
 * checks that every marked name has an element declaration in the document.
 */
package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.Stack;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.SchemaComponentConstraint;

import java.util.Iterator;

/**
 * SubstitutionGroup
 */
public class SubstitutionGroup
{
   /* ---------------------------------------------------------------- */
   /* Private attributes -------------------------------------------- */
   /* ---------------------------------------------------------------- */

   private final ValidationDocument m_validationDocument;
   /**
    * Bit set of the unique name ids seen as either head or member; it decides which case
    * addMapping takes and which names verify checks.
    */
   private final BitVector m_mapped;
   /**
    * Unnamed root whose children are the top-level heads of each tree.
    */
   private Substitution m_root;

   /* ---------------------------------------------------------------- */
   /* Constructors -------------------------------------------------- */
   /* ---------------------------------------------------------------- */

   public SubstitutionGroup(ValidationDocument vd)
   {
      m_validationDocument = vd;
      m_mapped = new BitVector();
      m_root = new Substitution();
   }

   /* ---------------------------------------------------------------- */
   /* Public methods ------------------------------------------------ */
   /* ---------------------------------------------------------------- */

   public void addMapping(ValidationContext validationContext, QName from, Element to)
           throws ValidationException
   {
      assert validationContext != null : "SubstitutionGroup::addMapping(): validationContext is null.";
      assert from != null : "SubstitutionGroup::addMapping(): from is null.";
      assert to != null : "SubstitutionGroup::addMapping(): to is null.";
      assert to.getName() != null : "SubstitutionGroup::addMapping(): element name is null.";

      int toId = to.getName().getUniqueId();
      int fromId = from.getUniqueId();

      // The four cases below are chosen by which of the two names are already mapped.
      if (m_mapped.test(toId))
      {
         Substitution parent;

         if (m_mapped.test(fromId))
         {
            // a -> b ; b -> a
            parent = m_root.find(from);

            // With both names mapped, a path from to down to from would close a loop. It is
            // rejected as cyclic before any node moves.
            Substitution fromSibling = m_root.find(to.getName());

            if ((fromSibling != null) && (fromSibling.find(from) != null))
            {
               throw SchemaComponentConstraint.substitutionGroupCyclic(to.toString(), from.toString());
            }
         }
         else
         {
            // from -> (to -> *)
            parent = new Substitution(from);
            // A head seen for the first time gets a new root-level node, and the existing tree
            // under to is moved below it.
            m_root.add(parent);
         }

         // Only a direct child of the root is detached. If to sits deeper, remove returns null and
         // the tree is left as it is.
         Substitution toNode = m_root.remove(to.getName());

         if (toNode != null)
         {
            parent.add(toNode);
         }

      }
      else if (m_mapped.test(fromId))
      {
         // from -> a ; from -> to
         Substitution parent = m_root.find(from);
         // from is already a head or member somewhere, so to joins its node as a new leaf.
         parent.add(new Substitution(to));
      }
      else
      {
         // Neither name is known yet, so a new two-node tree from -> to is hung under the root.
         Substitution parent = new Substitution(from);
         parent.add(new Substitution(to));
         m_root.add(parent);
      }

      m_mapped.set(fromId);
      m_mapped.set(toId);

      // The substituting element records a reference to its head element.
      to.substituteFrom(new ElementRef(m_validationDocument, from));
   }

   public Iterator<SubstitutionGroup.Substitution> getMappings(QName name)
   {
      int key = name.getUniqueId();
      Iterator<Substitution> i;

      if (m_mapped.test(key))
      {
         i = new GroupIterator(m_root.find(name));
      }
      else
      {
         i = null;
      }

      // Returns null, not an empty iterator, when the name is unknown or has no substitutes.
      return ((i != null) && i.hasNext()) ? i : null;
   }

   public void verify(ValidationContext validationContext, ValidationDocument vd)
           throws ValidationException
   {
      assert validationContext != null : "SubstitutionGroup::verify(): validationContext is null.";
      assert vd != null : "SubstitutionGroup::verify(): validationDocument is null.";

      QNameTable nt = validationContext.getNameTable();
      BitVector.Iterator i = m_mapped.iterator();

      // The bit iterator returns a negative id once all set bits have been visited.
      for (int id = i.next(); id >= 0; id = i.next())
      {
         QName name = nt.get(id);

         // Every mapped name, head or member, must match an element declaration, and each missing
         // one is reported.
         if (vd.getElement(name, null) == null)
         {
            validationContext.error(SchemaComponentConstraint.substitutionGroupUnresolved(name.toString()));
         }
      }
   }

   /* ---------------------------------------------------------------- */
   /* Logical Inner Classes ----------------------------------------- */
   /* ---------------------------------------------------------------- */

   public static final class Substitution
   {
      /**
       * find and remove match on the name's unique id. The element is set only for nodes built
       * from an Element, not for those built from a bare QName.
       */
      private final QName m_name;
      private final Element m_mapped;
      private Substitution[] m_children;
      private int m_childCount;

      private static final int DEFAULT_INITIAL_SIZE = 1;

      /**
       * Constructor for the unnamed root; find never matches this node itself, since its name is
       * null.
       */
      private Substitution()
      {
         m_name = null;
         m_children = null;
         m_childCount = 0;
         m_mapped = null;
      }

      public Substitution(QName name)
      {
         assert name != null : "SubstitutionGroup.Substitution(): name is null.";
         m_name = name;
         m_children = null;
         m_childCount = 0;
         m_mapped = null;
      }

      public Substitution(Element mapped)
      {
         assert mapped != null : "SubstitutionGroup.Substitution(): mapped is null.";
         assert mapped.getName() != null : "SubstitutionGroup.Substitution(): mapped name is null.";

         m_mapped = mapped;
         m_name = mapped.getName();
         m_children = null;
         m_childCount = 0;
      }

      public final QName getName() { return m_name; }

      public final Element getElement() { return m_mapped; }

      public void add(Substitution o)
      {
         ensureCapacity();
         m_children[m_childCount] = o;
         m_childCount++;
      }

      /**
       * Removes only a direct child whose name has the same unique id, shifting later children
       * left and clearing the freed slot. It returns null when none matches.
       */
      public Substitution remove(QName name)
      {
         int key = name.getUniqueId();
         Substitution removed = null;

         for (int i = 0; i < m_childCount; i++)
         {
            if (m_children[i].m_name.getUniqueId() == key)
            {
               removed = m_children[i];
               System.arraycopy(m_children, i + 1, m_children, i, m_childCount - i - 1);
               m_childCount--;
               m_children[m_childCount] = null;
               break;
            }
         }

         return removed;
      }

      /**
       * Depth-first search from this node, checking the node's own name before its children in
       * order.
       */
      public Substitution find(QName name)
      {
         if ((m_name != null) &&
             (m_name.getUniqueId() == name.getUniqueId()))
         {
            return this;
         }

         for (int i = 0; i < m_childCount; i++)
         {
            Substitution r = m_children[i].find(name);
            if (r != null)
            {
               return r;
            }
         }

         return null;
      }

      private void ensureCapacity()
      {
         // The array starts with one slot and doubles when the count plus one reaches its length.
         // For example, with one child in a one-slot array, the next add grows it to two slots.
         if (m_children == null)
         {
            m_children = new Substitution[DEFAULT_INITIAL_SIZE];
         }
         else if (m_childCount + 1 >= m_children.length)
         {
            Substitution[] temp = m_children;
            m_children = new Substitution[m_children.length << 1];
            System.arraycopy(temp, 0, m_children, 0, temp.length);
         }
      }
   }

   /* ---------------------------------------------------------------- */
   /* Private Logical inner classes --------------------------------- */
   /* ---------------------------------------------------------------- */

   private final static class GroupIterator
           implements Iterator<Substitution>
   {
      /**
       * Holds pending nodes: next pops one and pushes its children, which gives a depth-first
       * walk.
       */
      private Stack<Substitution> m_stack;

      public GroupIterator(Substitution node)
      {
         // The starting node itself is never returned, only its descendants.
         m_stack = new Stack<Substitution>();

         for (int i = 0; i < node.m_childCount; i++)
         {
            m_stack.push(node.m_children[i]);
         }
      }

      public boolean hasNext()
      {
         return (!m_stack.isEmpty());
      }

      public final Substitution next()
      {
         Substitution node = m_stack.pop();

         for (int i = 0; i < node.m_childCount; i++)
         {
            m_stack.push(node.m_children[i]);
         }

         return node;
      }

      /**
       * Removal does nothing; the tree is not changed through the iterator.
       */
      public final void remove() {}
   }
}
