package de.brariro.toolkits.pattern.element;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The Annotation {@link CoverAnnotation} is used to describe the empty cover. This annotation is mandatory to describe an cover. 
 * <p>
<pre>
    @CoverAnnotation(type = "de.brariro.toolkits.geometry.rectangle", properties = {})
    public class PluginRegisteredCover extends AbstractRegisteredCover {
</pre>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CoverAnnotation {
	/**
	 * The type must equal the descriptor id; CoverDescriptor.init asserts this, so the empty
	 * default fails unless the id is also empty.
	 */
	String type() default "";
	String[] properties() default {};
}
