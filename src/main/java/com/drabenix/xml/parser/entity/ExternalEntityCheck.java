/*
 * Wraps a CharacterIterator and, as characters pass through next, collects each '&'...';'
 * reference name and resolves it through the EntityProvider. A reference to an external entity is
 * reported as an error at the line and position given to the constructor, while an internal
 * entity's replacement text is scanned too, following nested references through a stack of
 * iterators. Characters are returned unchanged, and hasNext and peek delegate directly.
 */
package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ErrorListener;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
 * Character iterator that reports references to external entities
 * found in the characters it passes through.
 * 
 */
public class ExternalEntityCheck implements CharacterIterator
{
	
	/**
	 * Counts chars stepped back with backup; that many following next calls return replayed chars
	 * without scanning them, so a reference is not collected twice.
	 */
	private int m_backupCount;
	private CharacterIterator m_characterIterator;
	private EntityProvider m_entityProvider;
	private ErrorListener m_errorListener;
	private ParserContext m_parserContext;
    
	private UnsyncStringBuffer m_entityName;
	private boolean m_isInEntity;
	private int m_line;
	private int m_position;
  
  public ExternalEntityCheck(
      ParserContext  parserContext,
      ErrorListener  listener,
      EntityProvider entityProvider,
      CharacterIterator   characterIterator,
      int line,
      int position)
  {
    m_parserContext   = parserContext;
    m_errorListener   = listener;
    m_entityProvider  = entityProvider;
    m_characterIterator    = characterIterator;
    m_line = line;
    m_position = position;
  }

  //***************************
  // Standard Public Instance
  //***************************
  
  public boolean hasNext() {
    return m_characterIterator.hasNext();
  }

  public char next() throws TLException {
    char c = m_characterIterator.next();
    
	if(m_backupCount > 0){
	  m_backupCount--;
	}else if(m_isInEntity){
	  if(c == ';'){
		// A ';' ends the name, which is checked before the reference state is cleared.
		checkEntity();
		m_isInEntity = false;
	  }else{
		m_entityName.append(c);
	  }
	}else if(c == '&'){
	  // The name buffer is created on the first '&' and reused afterwards.
	  if(m_entityName != null)
		m_entityName.clear();
	  else
		m_entityName = new UnsyncStringBuffer();
	  m_isInEntity = true;
	}
    return c;
  }

  public int peek(int n) throws TLException {
    return m_characterIterator.peek(n);
  }

  public void backup() {
	++m_backupCount;
    m_characterIterator.backup();
  }

  
  
  //*******************************
  // Standard Private Instance
  //*******************************
  private void checkEntity() throws TLException {
	Stack entityStack = null;
	   
	// Names the provider does not know are ignored.
	Entity entity = m_entityProvider.retrieve(m_entityName,false);
  	if (entity != null){
	  if(entity.isExternal()){
		m_errorListener.locateAt(m_line,m_position);
		m_errorListener.error(WellFormedException.externalEntityInAttribute(entity.getName().toString()));
	  }else{
		CharacterIterator value = entity.getValue(m_parserContext,m_errorListener,false);
		// Walks the internal entity's text: on a nested reference the current iterator is pushed
		// and the nested entity's text is scanned, and when an iterator runs out the one below it
		// resumes, until all are exhausted.
		boolean end = !value.hasNext();
		while(!end){
		  char c = value.next();
		  if(c == '&'){
			//Name of entity up to ';'
			m_entityName.clear();
			for(;(c = value.next()) >= 0 && c != ';';m_entityName.append(c));
			//Resolve entity using entityProvider
			Entity newEntity = m_entityProvider.retrieve(m_entityName,false);
			if(newEntity == null){
			  // unknown entity: ignored, as for the outer reference
			}else if(newEntity.isExternal()){
			  m_errorListener.locateAt(m_line,m_position);
			  m_errorListener.error(WellFormedException.externalEntityInAttribute(newEntity.getName().toString()));
			}else{
			  if(entityStack == null){
				entityStack = new Stack();
			  }
			  entityStack.push(value);
			  value = newEntity.getValue(m_parserContext,m_errorListener,false);
			}
		  }
		  end = !value.hasNext();
		  if(end){
			while(end){
			  if(entityStack != null && !entityStack.isEmpty()){
				value = (CharacterIterator)entityStack.pop();
				  end = !value.hasNext();
			  }else{
				break;
			  }
			}
		  }
		}
	  }
	}
  }

}
