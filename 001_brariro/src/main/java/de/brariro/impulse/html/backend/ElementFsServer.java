/*
 * Exposes the element tree as a small file system over a channel. Stat, Read, Write and Hier
 * messages address an element by URI, with an optional fragment that names a cell field and an
 * optional "-key" that names one row of a two-column table field. Bound documents appear as files,
 * other elements as directories, and field text is converted with MultilineText between its stored
 * form and ASCII. Every requested URI is remembered, and the first Stat on an element registers
 * one listener on its root that pushes "Notify" messages when elements change, load, bind or
 * unbind.
 */
package de.brariro.impulse.html.backend;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ElementFieldModifier;
import de.brariro.toolkits.pattern.element.ElementListener;
import de.brariro.toolkits.pattern.element.ElementLoadEvent;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.ui.html.channel.IChannel;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.SimpleEndpoint;
import de.brariro.toolkits.utils.text.MultilineText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ElementFsServer extends SimpleEndpoint {

  /**
   * Kind codes that are sent in replies and prefixed to names in child listings; NONE means the
   * addressed item was not found or not handled.
   */
  public final static int NONE = 0;
  public final static int DIRECTORY = 1;
  public final static int FIELD = 2;
  public final static int FILE = 3;
  public final static int PROXY_ID = -15;

  private boolean initialized;
  /**
   * Every internal URI ever requested, so that a field change can be announced for each URI that
   * was looked up under that field.
   */
  private Set<String> used = new HashSet<String>();
  /**
   * Roots that already have a listener, so each root gets only one.
   */
  private Set<IElement> listening = new HashSet<IElement>();

  public ElementFsServer(IChannel buntime) {
    super(PROXY_ID, buntime);
    
  }

  @Override
  public void chReceive(int id, String method, Object o) {

    // Loading ImpulsePreferences with initialization runs its static initializer once; if the
    // class is missing, the flag stays false and the load is tried again on the next message.
    if (!initialized) {
      try {
        Class.forName("de.brariro.impulse.ImpulsePreferences", true, getClass().getClassLoader());
        initialized = true;
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }

    String uri = IElement.getInternalUri(Messages.s1(o)), fragment = null;
    used.add(uri);
    IElement element = Elements.getElement(uri);
    fragment = IElement.getFragmentSlice(uri, 0);

    // a fragment of the form "field-key" addresses one entry of a key/value table field
    String key = null;
    if (fragment != null && fragment.contains("-")) {
      // With "table-name", the fragment becomes "table" and the key becomes "name"; any further
      // dash-separated parts are ignored.
      String[] split = fragment.split("-");
      fragment = split[0];
      key = split[1];
    }

    if (Utils.equals(method, "Stat")) {

      if (element != null && element.isBound()) {

        assertListener(element);

        if (fragment == null) {
          if (element.isDocument()) {
            chSend("#", Messages.i0(o), FILE, 0);
            return;
          } else {
            List<String> children = getChildren(element);
            chSend("#", Messages.i0(o), DIRECTORY, children);
            return;
          }
        }

        if (element.isCell()) {
          ICell cell = element.asCell();
          if (cell.hasValue(fragment))
            if (key == null) {
              String val = cell.getValue(fragment, String.class);
              val = MultilineText.toAscii(val);
              chSend("#", Messages.i0(o), FIELD, val != null ? val.length() : 0);
              return;
            } else {
              String[][] val = cell.getValue(fragment, String[][].class);
              // Only rows with at least two columns count, with the first column as the key and
              // the second as the value, so the reported size is that of the matching row's value,
              // or 0 if the key is absent.
              Map<String, String> entries = Arrays.stream(val).filter(s -> s.length >= 2).collect(Collectors.toMap(s -> s[0], s -> s[1]));
              String value = entries.get(key);
              value = MultilineText.toAscii(value);
              chSend("#", Messages.i0(o), FIELD, value != null ? value.length() : 0);
              return;
            }
        }
      }
      // Reached when the element is unbound or missing, or the fragment names no value; this
      // reply, like the NONE replies of Read and Write and the Hier reply, then goes on to the
      // superclass handler below.
      chSend("#", Messages.i0(o), NONE);

    } else if (Utils.equals(method, "Read")) {

      if (element != null && element.isBound()) {
        
        // With a fragment only cell fields are read; a document is read whole only when no
        // fragment is given.
        if (element != null && fragment != null) {
          if (element.isCell()) {
            ICell cell = element.asCell();
            if (cell.hasValue(fragment))
              if (key == null) {
                String val = cell.getValue(fragment, String.class);
                val = MultilineText.toAscii(val);
                chSend("#", Messages.i0(o), FIELD, val != null ? val.toString() : "");
                return;
              } else {
                String[][] val = cell.getValue(fragment, String[][].class);
                Map<String, String> entries = Arrays.stream(val).filter(s -> s.length >= 2).collect(Collectors.toMap(s -> s[0], s -> s[1]));
                String value = entries.get(key);
                value = MultilineText.toAscii(value);
                chSend("#", Messages.i0(o), FIELD, value!=null?value.toString():"");
                return;
              }
          }
        } else if (element != null && element.isDocument()) {
          String str = Utils.readStringFromInputStream(element.asDocument().getResourceStream(null), null, false);
          chSend("#", Messages.i0(o), FILE, str);
          return;
        }
      }
      
      chSend("#", Messages.i0(o), NONE);

    } else if (Utils.equals(method, "Write")) {

      if (element != null && element.isBound() && fragment != null){
        
        if (element.isCell()) {
          ICell cell = element.asCell();
          if (cell.hasValue(fragment)) {
            String text=Messages.s2(o);
            // Incoming text is converted back to the stored form before it replaces the field or
            // row value.
            text=MultilineText.toXml(text);
            if (key == null) {
              new ElementFieldModifier(cell, fragment, ElementFieldModifier.MODIFICATION_REPLACE, text, false).doIt(null);
            } else {
              String[][] val = cell.getValue(fragment, String[][].class);
              // A LinkedHashMap keeps the table's row order, so an existing key is updated in
              // place and a new key is added as the last row; duplicate keys keep their last
              // value, and rows with fewer than two columns are dropped when the table is
              // rewritten.
              Map<String, String> entries = Arrays.stream(val).filter(s -> s.length >= 2).collect(Collectors.toMap(s -> s[0], s -> s[1], (a, b) -> b, LinkedHashMap::new));
              entries.put(key, text);
              val = entries.entrySet().stream().map(e -> new String[] { e.getKey(), e.getValue() }).toArray(String[][]::new);
              new ElementFieldModifier(cell, fragment, ElementFieldModifier.MODIFICATION_REPLACE, val, false).doIt(null);
            }
            // Each write saves the whole document container at once.
            cell.getDocumentContainer().save(false, null);
          }
        }
      }
      
      // Write answers NONE in every case, whether or not a value was changed.
      chSend("#", Messages.i0(o), NONE);

    } else if (Utils.equals(method, "Hier")) {

      chSend("#", Messages.i0(o), getChildren(element));

    }
    super.chReceive(id, method, o);
  }

  /**
   * Builds the child listing as names prefixed with a kind code through int-to-string
   * concatenation. A plain document "a.txt" becomes "3a.txt" and any other child "sub" becomes
   * "1sub". For a childless cell, each public field whose property model has a language, for
   * example "code" with "java", becomes "2code.java".
   */
  private List<String> getChildren(IElement element) {
    List<String> list = new ArrayList<String>();
    if (element != null && element.isBound()) {

      if (element.hasChildren()) {
        for (IElement c : element.getChildren()) {
          // A document that holds a cell is listed as a directory, so its fields can be browsed.
          if (c.isDocument() && !c.asDocument().hasCell()) {
            list.add(FILE + c.getName());
          } else
            list.add(DIRECTORY + c.getName());
        }
      } else if (element.isCell()) {
        ICell cell = element.asCell();

        if (cell != null) {

          for (Field f : cell.getClass().getFields()) {
            IPropertyModel p = cell.getValueAsPropertyModel(FieldAnnotation.Access.getProperties(f));
            if (p != null)
              if (!Utils.isEmpty(p.getVal("language")))
                list.add(FIELD + f.getName() + "." + p.getVal("language"));
          }
        }

      }
    }

    return list;
  }

  private void assertListener(IElement element) {
    IElement root = element.getRoot();
    if (!listening.contains(root)) {
      listening.add(root);
      root.addListener(new ElementListener() {

        @Override
        public void elementModified(ElementModifierEvent event) {

          // Events that are already applied, and events that are null or have no element, are
          // ignored.
          if (event == null || event.isTypeApplied() || event.getElement() == null)
            return;

          // Modifier types 8 and 1 send the element URI encoded with false, type 2 sends it
          // encoded with true, and only type 4 is followed by a flush.
          if (event.getModifierType() == 8) {
            chSend("Notify", "changed", IElement.getEncodedUri(event.getElement().getUri(), false));
          } else if (event.getModifierType() == 1) {
            chSend("Notify", "changed", IElement.getEncodedUri(event.getElement().getUri(), false));
          } else if (event.getModifierType() == 2) {
            chSend("Notify", "changed", IElement.getEncodedUri(event.getElement().getUri(), true));
          } else if (event.getModifierType() == 4) {
            ICell cell = event.getCell();
            Field field = event.getField();

            // For a field change, every used URI that begins with the cell URI, "#" and the field
            // name is notified, which covers both the field itself and its keyed rows such as
            // "#table-name".
            String fieldUri = cell.getUri() + "#" + field.getName();
            for (String s : used) {
              if (s.startsWith(fieldUri)) {
                chSend("Notify", "changed", IElement.getEncodedUri(s, true));
              }
            }
            chFlush();
          }
        }

        @Override
        public void elementResetted(IElement oElement) {
          // Lifecycle events report the root URI, not the affected element, and flush at once.
          chSend("Notify", "resetted", root.getUri());
          chFlush();
        }

        @Override
        public void elementLoaded(ElementLoadEvent event) {
          chSend("Notify", "loaded", root.getUri());
          chFlush();
        }

        @Override
        public void elementBound(IElement element) {
          chSend("Notify", "bound", root.getUri());
          chFlush();
        }

        @Override
        public void elementAboutToUnbind(IElement element, boolean sync) {
          chSend("Notify", "unbound", root.getUri());
          chFlush();
        }
      });

    }
  }

}
