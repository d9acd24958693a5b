/*
 * Binds ITlkText controls to model values. Its nested variants show an integer RGB color as text:
 * HsbComponet shows one hue, saturation or brightness component, RgbComponet one channel, and
 * HexRgb the whole color as hex. Each variant overrides convert (model to text), revert (text to
 * model) and validate, and passes values of other types to the base behaviour.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.TLKConstants;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkText;

/**
 * Controller for {@link ITlkText} control.
 */
public class TextController extends AbstractTextController<ITlkText>{

    
    public TextController(ITlkPart part, Object model) {
        super(part,model);
    }
    

    @Override
    protected boolean isControlValid() {
        // Only text controls can be attached; any other control type makes the controller treat
        // its control as invalid.
        return (control instanceof ITlkText);
    }

    @Override
    public void setControl(ITlkControl control, int idx) {
        super.setControl(control, idx);
        access(text ->  {
            
        });
    }
    
    
    @Override
    protected void setContextMenus() {
        // Registers the shared text popup menu id for this control with this controller as its
        // target.
        tlk().addMenu(control, this, "de.brariro.toolkits.popupmenu.text", null);
        
    }
	public static class HsbComponet extends TextController {

		/**
		 * Index into the HSB array. Index 0 is hue, validated to 0..360, and the other indexes are
		 * validated to 0..1.
		 */
		int component;
		/**
		 * Cached HSB of the current value, written by doUpdateControl and modified by revert, so
		 * an update must run before the first revert.
		 */
		float[] hsb;
		public HsbComponet(ITlkPart part, Object model,int component) {
			super(part,model);
			this.component=component;
		}
		@Override
		public void doUpdateControl(IElementEvent event) {
			super.doUpdateControl(event);
			// Keeps all three components so that revert can replace one of them and keep the other
			// two.
			hsb =  TLKConstants.rgbInt2Hsb(getValueAsInt());
		}
		@Override
		protected Object convert(Object value) {
			if (value instanceof Integer) {
				// Shows only the selected component, so each of three instances can edit one part
				// of the same color.
				return String.valueOf(TLKConstants.rgbInt2Hsb((int) value)[component]);
			}
			return super.convert(value);
		}
		@Override
		protected Object revert(Object value) {
		    if (value instanceof String) {
		        // Writes the edited component into the cached array, with 0F as the fallback, then
		        // rebuilds the RGB integer from all three components.
		        hsb[component]=  Utils.parseFloat( (String) value,0F);
		        return  TLKConstants.hsb2RgbInt(hsb);
		    }
			return super.revert(value);
		}

		@Override
		protected IValidationResult validate(Object value, boolean fully) {
			if (value instanceof String) {
				// Runs whether or not validation is full, unlike the RGB and hex variants, so
				// partial text is range-checked as it is typed.
				return Utils.checkFloat((String) value,0F,component==0?360:1);
			}
			return super.validate(value, fully);
		}
	}
    public static class RgbComponet extends TextController {
        
        int component;
        public RgbComponet(ITlkPart part, Object model,int component) {
            super(part,model);
            this.component=component;
        }
        @Override
        protected Object convert(Object value) {
            if (value instanceof Integer) {
                return String.valueOf(TLKConstants.rgbInt2Rgb((int) value)[component]);
            }
            return super.convert(value);
        }
        @Override
        protected Object revert(Object value) {
            if (value instanceof String) {
                // Starts from the controller's current value, or 0 when that value is not an
                // Integer, so the two unedited channels are preserved.
                int[] rgb=TLKConstants.rgbInt2Rgb((this.value instanceof Integer)? (int) this.value : 0);
                rgb[component]=  Utils.parseInt( (String) value,0);
                return  TLKConstants.rgb2RgbInt(rgb);
            }
            return super.revert(value);
        }

        @Override
        protected IValidationResult validate(Object value, boolean fully) {
            if (value instanceof String && fully) {
                // Range 0..255 is enforced only on full validation; partial input goes to the base
                // validation.
                return Utils.checkInt((String) value,0,255);
            }
            return super.validate(value, fully);
        }
    }
    public static class HexRgb extends TextController {
        public HexRgb(ITlkPart part, Object model) {
            super(part,model);            
            
        }
        @Override
        protected Object convert(Object value) {
            if (value instanceof Integer) {
                return TLKConstants.rgbInt2Hex((Integer) value);
             
            }
            return super.convert(value);
        }
        @Override
        protected Object revert(Object value) {
            if (value instanceof String) {
                return TLKConstants.hex2RgbInt((String) value);
            }
            return super.revert(value);
        }

        @Override
        protected IValidationResult validate(Object value, boolean fully) {
            if (value instanceof String && fully) {
                // Text is valid exactly when hex2Rgb can parse it to a non-null result; otherwise
                // the result is NUMBER_FORMAT_ERROR.
                return TLKConstants.hex2Rgb((String) value)!=null?ValidationResult.OK: ValidationResult.NUMBER_FORMAT_ERROR;
            }
            return super.validate(value, fully);
        }
    }
}
