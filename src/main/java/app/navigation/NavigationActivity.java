/*
 * Base activity for screens reached from the navigation drawer. It inflates the navigation menu
 * and routes item taps to other screens, an about dialog or browser links. It also marks the
 * current screen's item as checked. setCheckedItem stores a menu ID that onMenuRefresh later looks
 * up and checks. handleMenuItem returns true for each item it recognises and false otherwise,
 * leaving unknown IDs to the caller.
 */
package app.navigation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;

import app.main.DrawerActivity;
import app.main.MainApplication;
import app.dialog.AboutDialogFragment;

import com.evratix.wol.R;
import com.evratix.wol.activities.Changelog;
import com.evratix.wol.activities.Donate;
import com.evratix.wol.activities.Main;
import com.evratix.wol.activities.Preferences;
import com.evratix.wol.activities.Tutorial;

/**
 * Base class for navigation menu activities.
 *
 */
@SuppressLint("Registered")
public class NavigationActivity extends DrawerActivity {
	
	// The checked item that corresponds to the current activity
	public int checkedItemId = -1;
	
	/**
	 * Opens the specified activity unless it already is this activity
	 */
	public final void openScreen( Class<?> screenClass ) {
		// isInstance is also true for subclasses, so choosing the screen already shown, such as
		// Main while in Main, starts nothing.
		if( !screenClass.isInstance( this )) {
			Intent sent = new Intent( this, screenClass );
			// If the target activity already runs in the task, the activities above it are
			// finished and it comes to the front instead of a second copy being stacked.
			sent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( sent );
		}
	}
	
	@Override
	public boolean handleMenuItem( MenuItem item ) {
		switch( item.getItemId() ) {
			case R.id.menu_main:
				openScreen( Main.class );
				
				return true;

			case R.id.menu_preferences:
				openScreen( Preferences.class );
				
				return true;

			case R.id.menu_tutorial:
				openScreen( Tutorial.class );
				
				return true;

			case R.id.menu_changelog:
				openScreen( Changelog.class );
				
				return true;
				

			case R.id.menu_donate:
				openScreen( Donate.class );
				
				return true;
				
			case R.id.menu_version:
				AboutDialogFragment dialog = new AboutDialogFragment();
				// The about dialog has no title bar and takes the application's default theme; it
				// is given an empty arguments bundle.
				dialog.setStyle( DialogFragment.STYLE_NO_TITLE, MainApplication.instance.getDefaultTheme() );
				dialog.setArguments( new Bundle() );
				dialog.show( getSupportFragmentManager(), "about" );
				return true;
				
			case R.id.menu_website:
				Intent site = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://vendor.example" ));
				startActivity( site );
				return true;
			case R.id.menu_privacy_policy:
				// The policy link comes from a string resource formatted with one argument, then
				// opens in whatever app handles ACTION_VIEW.
				String policyUrl = getString( R.string.fusion__privacy_policy_url, "example-wol" );
				Intent policy = new Intent( Intent.ACTION_VIEW, Uri.parse( policyUrl ));
				startActivity( policy );
				return true;
				
			default:
				// Don't handle unknown menu ID's
				return false;
		}
	}

	@Override
	public boolean populateMenu( Menu menu ) {
		getMenuInflater().inflate( R.menu.navigation_menu, menu );
		return true;
	}

	@Override
	public boolean onMenuRefresh( Menu menu ) {
		// Check the item for this activity, if we have one
		MenuItem item = menu.findItem( checkedItemId );
		// When checkedItemId is still -1 or isn't in this menu, findItem returns null, so the base
		// refresh runs and the result is false.
		if( item != null ) {
			item.setChecked( true );
			return true;
		}
		
		super.onMenuRefresh( menu );
		return false;
	}
	
	/**
	 * Marks the specified item as "checked" in the navigation menu.
	 */
	public void setCheckedItem( int menuItemId ) {
		// Only stored here; nothing is checked until onMenuRefresh runs.
		checkedItemId = menuItemId;
	}
}
