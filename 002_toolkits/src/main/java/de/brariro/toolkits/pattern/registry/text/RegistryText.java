/*
 * Holds one registry text entry: an id kept by the base class, the text, an optional reference id
 * and two free data strings. An entry is either built directly by a constructor or created empty
 * and filled by init from a registry node's text and attributes.
 */
package de.brariro.toolkits.pattern.registry.text;

import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.IRegistry;

public class RegistryText extends AbstractRegistryObject implements IRegistryText {

	private String text;
	private String referenceId;
	private String data1;
	private String data2;
	
	public RegistryText() {
	}

	public RegistryText(String id, String text) {
		this(id, text, null, null, null);
	}

	public RegistryText(String id, String text, String referenceId, String data1, String data2) {
		super(id);
		this.text = text;
		this.referenceId = referenceId;
		this.data1 = data1;
		this.data2 = data2;
	}

	@Override
	public boolean init(IRegistry root) {
		// The base init runs first and its result is returned unchanged. The fields are
		// overwritten only when a node is given, so a null root keeps the constructor values.
		boolean ready = super.init(root);
		if(root!=null) {
			// Only an attribute reading "true" (ignoring case) turns reference conversion on; a missing
			// attribute or any other value leaves it off.
			this.text = root.getText("text",Boolean.parseBoolean(root.getAttribute("convertReferences")));
			this.referenceId = root.getAttribute("referenceId");
			this.data1 = root.getAttribute("data1");
			this.data2 = root.getAttribute("data2");
		}
		return ready;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getReferenceId() {
		return referenceId;
	}

	@Override
	public String getData1() {
		return data1;
	}

	@Override
	public String getData2() {
		return data2;
	}

}
