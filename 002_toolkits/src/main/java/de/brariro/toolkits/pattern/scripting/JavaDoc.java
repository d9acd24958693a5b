/*
 * Supplies documentation text for reflected classes and methods from properties files in a bundle.
 * Each class has one file at path + "/" + its class name; inside it the class text is keyed by the
 * class name and each method's text by a signature string. Files that load are cached in map by
 * path, so each is read once; fields always get null.
 */
package de.brariro.toolkits.pattern.scripting;

import de.brariro.toolkits.pattern.bundles.Bundles;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Properties;

public class JavaDoc  implements IScriptDocProvider {

  String bundleId;
  String path;
  
  HashMap<String, Properties> map = new HashMap<>();
  
  public JavaDoc(String bundleId, String path) {
    this.bundleId = bundleId;
    this.path = path;
  }
  
  /**
   * A static method int[] foo(String, int) declared in a.B$C yields
   * "static-int[]-a.B.C.foo(java.lang.String,int)"; an instance method starts with "-" instead.
   */
  private String signature(Method m) {
    String signature = Modifier.isStatic(m.getModifiers()) ? "static-" : "-";
    if (m.getReturnType().isArray())
      signature = signature + m.getReturnType().getComponentType().getName() + "[]";
    else
      signature = signature + m.getReturnType().getName();

    signature = signature + "-" + m.getDeclaringClass().getName() + "." + m.getName() + "(";
    boolean first = true;
    for (Class<?> p : m.getParameterTypes()) {
      if (!first)
        signature = signature + ",";
      if (p.isArray())
        signature = signature + p.getComponentType().getName() + "[]";
      else
        signature = signature + p.getName();
      first = false;
    }
    signature = signature + ")";
    // Turns the $ of nested class names into dots, so property keys use the dotted form.
    signature = signature.replaceAll("\\$", ".");
    return signature;
  }
  
  private Properties get(Class<?> clazz) {
    
    String path = this.path + "/" + clazz.getName();
    
    // A cached entry is always a loaded Properties; missing or failed files are never cached, so
    // they are looked up again on each call.
    if (map.containsKey(path))
      return map.get(path);
    
    if (Bundles.hasBundleEntry(bundleId, path)) {
      try {
        InputStream inputStream = Bundles.getBundleEntryAsStream(bundleId, path);
        Properties p = new Properties();
        p.load(inputStream);
        map.put(path, p);
        // If reading throws, the catch drops the error and the method returns null without
        // caching.
        return p;
      } catch (Throwable e) {}
    }
    
    return null;
  }
  
  @Override
  public String provide(Object object) {
    if (object instanceof Method)
      return provide((Method) object);
    else if (object instanceof Field)
      return provide((Field) object);
    else if (object instanceof Class<?>)
      return provide((Class<?>) object);
    return null;
  }


  public String provide(Class<?> clazz) {
    Properties p = get(clazz);
    if (p != null)
      return p.getProperty(clazz.getName());
    return null;
  }

  public String provide(Field field) {
    return null;
  }

  public String provide(Method method) {
    Properties p = get(method.getDeclaringClass());
    if (p != null)
      return p.getProperty(signature(method));
    return null;
  }

}
