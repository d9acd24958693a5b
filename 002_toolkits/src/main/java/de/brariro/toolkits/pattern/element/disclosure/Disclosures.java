/*
 * Loads the registered disclosures and indexes each one under every cell type it declares, so that
 * callers can fetch the disclosures for one type.
 */
package de.brariro.toolkits.pattern.element.disclosure;

import de.brariro.toolkits.pattern.registry.RegisteredObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Disclosures extends RegisteredObjects<IDisclosure> {
  protected Map<String, List<IDisclosure>> disclosuresByType = new HashMap<String, List<IDisclosure>>();

  public Disclosures() {
    super("de.brariro.toolkits.general.disclosure", false, false);
    // The index map already exists at this point, since field initializers run before the
    // constructor body.
    loadObjects();
  }

  @Override
  public Disclosures add(final IDisclosure element) {
    super.add(element);
    // There is no duplicate check, so a disclosure added twice is listed twice under each of its
    // types.
    for (String cellType : element.getCellTypes()) {
      if (!disclosuresByType.containsKey(cellType))
        disclosuresByType.put(cellType, new ArrayList<IDisclosure>());
      disclosuresByType.get(cellType).add(element);
    }
    return this;
  }

  public List<IDisclosure> getAllWithType(final String cellType) {
    final List<IDisclosure> result = new ArrayList<IDisclosure>();
    // A null type looks up the empty-string key. An unknown type gives an empty list, and callers
    // get a copy, so changing it leaves the index untouched.
    final List<IDisclosure> disclosures = disclosuresByType.get(cellType != null ? cellType : "");
    if (disclosures != null)
      result.addAll(disclosures);
    return result;
  }

}
