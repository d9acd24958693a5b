package de.brariro.toolkits.ui.tlk.e4;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.xml.DomUtils;

import java.io.InputStream;

import org.w3c.dom.Document;

class E4Fragment extends AbstractRegistryObject {

	String bundle;
	String uri;
	Document document;

	static int nextId=0;

	@Override
	public boolean init(IRegistry registry) {
		bundle = registry.getDeclaringBundleId();
		boolean done = super.init(registry);
		// The id comes from a static counter, so it depends on creation order and is not
		// synchronized.
		id=String.valueOf(nextId++);
		uri = registry.getAttribute("uri");
		// Only bundles whose id starts with "de.brariro" are read; otherwise document stays null.
		if (!Utils.isEmpty(uri)&&!Utils.isEmpty(bundle) && bundle.startsWith("de.brariro")) {
			InputStream data;
			try {
				data = Bundles.getBundleEntryAsStream(bundle, uri);
				if (data != null) {
					document = DomUtils.newDocument(data);
					// The stream is not closed if parsing throws; any failure leaves document
					// null.
					data.close();
				}
			} catch (Throwable e) {
			}
		}
		return done;
	}
	
	
}
