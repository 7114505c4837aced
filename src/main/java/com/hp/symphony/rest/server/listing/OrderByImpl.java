/*
 * Parses a textual sort specification into an immutable list of property and direction components.
 * valueOf first normalizes whitespace so each sort key becomes one space-separated segment. It
 * then reads a trailing '-' as descending and an optional {namespace} prefix as the property's
 * namespace. Both constructors are private, so valueOf is the only way to build instances.
 */
package com.hp.symphony.rest.server.listing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.hp.symphony.rest.server.listing.OrderBy;

public class OrderByImpl implements OrderBy {

    public static class OrderByComponentImpl implements OrderByComponent {      
      
      private final QName property;
      private final Direction direction;
      
      private OrderByComponentImpl(QName property, Direction direction) {
        this.property = property;
        this.direction = direction;
      }
      
      public QName getProperty() {
        return property;
      }
      
      public Direction getDirection() {
        return direction;
      }      
    }
    
    private final List<OrderByComponent> components;

    private OrderByImpl(List<OrderByComponent> components) {
      this.components = Collections.unmodifiableList(components);
    }
    
    public static OrderBy valueOf(String specification) {
      
      // specification must be non-null, because normalization reads its length.
      String normalizedSpec = normalizeSpecification(specification);
      
      String[] split = normalizedSpec.split(" ");
      
      List<OrderByComponent> result = new ArrayList<OrderByComponent>(split.length);
      
      for (String segment : split) {
        Direction direction;
              
        // The trailing '-' is stripped before the namespace is parsed, so it never ends up in the
        // local part.
        if (segment.endsWith("-")) {
          direction = Direction.DESCENDING;
          segment = segment.substring(0, segment.length() - 1);
        } else {
          direction = Direction.ASCENDING;
        }
        
        int nsStart = segment.indexOf('{');
        int nsEnd = segment.indexOf('}');
        
        String scheme, term;
        
        // Braces must come as a pair. None gives a property with no namespace, both give a
        // namespace and a local part, and a lone brace raises IllegalArgumentException.
        if (nsStart == -1 && nsEnd == -1) {
          scheme = null;
          term = segment;
        
        } else if (nsStart != -1 && nsEnd != -1) {
          scheme = segment.substring(nsStart + 1, nsEnd);
          term = segment.substring(nsEnd +1);
        
        } else {
          throw new IllegalArgumentException();
        }
        
        OrderByComponent newComponent = new OrderByComponentImpl(new QName(scheme, term), direction);
        
        result.add(newComponent);
        
      }
      return new OrderByImpl(result);
    }
    
    /**
     * Whitespace at the start, before '}' or '-', or right after a brace is dropped. A run of
     * whitespace after an ordinary character or '-' becomes one space, but only if '{' or an
     * ordinary character follows. For example, "  {ns} name -  date" becomes "{ns}name- date",
     * which valueOf splits into descending "{ns}name" and ascending "date".
     */
    private static String normalizeSpecification(String specification) {
      StringBuilder sb = new StringBuilder(specification.length());
      
      boolean previousWhitespace = false;
      boolean ignoreAllWhiteSpace = true;      
      
      int limit = specification.length();
      
      char ch;
      
      for (int pos = 0; pos < limit; pos++) {
        boolean appendedWhiteSpace = false;
        ch = specification.charAt(pos);
        
        if (Character.isWhitespace(ch)) {
          // Whitespace is only remembered here; the separator is written later by the next '{' or
          // ordinary character.
          previousWhitespace = !ignoreAllWhiteSpace;
          continue;
        } else if (ch == '{')  {          
          if (previousWhitespace) {
            sb.append(' ');
          }
          sb.append(ch);
          appendedWhiteSpace = true;   
        } else if (ch == '}')  {
          sb.append(ch);
          appendedWhiteSpace = true;
        } else if (ch == '-') {
          sb.append(ch);
          
          ignoreAllWhiteSpace = false;
          previousWhitespace = false;
          continue;
        } else {          
          if (previousWhitespace) {
            sb.append(' ');
          }
          sb.append(ch);   
        }
        
        previousWhitespace = false;
        
        ignoreAllWhiteSpace = appendedWhiteSpace;
      }
      return sb.toString(); 
    }
    
    public List<OrderByComponent> getComponents() {
      return components;
    }        
}
