package app.input;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

public class SearchInputConnection extends BaseInputConnection {
	public final View view;
	
	// Constructor
	public SearchInputConnection( View targetView, boolean fullEditor ) {
		super( targetView, fullEditor );
		view = targetView;
	}
	
	@Override
	public boolean performEditorAction( int actionCode ) {
		// Hook IME_ACTION_NEXT and send focus to the next view below
		if( actionCode == EditorInfo.IME_ACTION_NEXT ) {
			View nextFocus = view.focusSearch( View.FOCUS_DOWN );
			
			if( nextFocus != null ) {
				// Try to grab focus, else throw an exception
				if( nextFocus.requestFocus( View.FOCUS_DOWN )) {
					return true;
				} else {
					throw new IllegalStateException( "focus search returned a view that wasn't able to take focus!" );
				}
			} else {
				// There are no more views that can grab focus
				return true;
			}
		}
		
		return super.performEditorAction( actionCode );
	}
}
