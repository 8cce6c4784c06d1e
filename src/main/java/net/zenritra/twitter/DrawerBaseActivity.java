/*
 * Base activity that applies the configured theme and wraps each subclass layout in a shared
 * drawer layout. Subclasses call setContentView as usual; the override inflates the drawer
 * container, places their layout in its content frame and keeps the DrawerLayout for
 * getDrawerLayout and back handling. selectNavigationItem uses a fixed position-to-id table to
 * mark one drawer entry as the current screen.
 */
package net.zenritra.twitter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import net.zenritra.twitter.utils.ThemeUtils;

@SuppressLint("Registered")
public class DrawerBaseActivity extends AppCompatActivity {

  /** Navigation item view ids by position */
  private static final SparseIntArray navigationIds = new SparseIntArray();

  static {
    navigationIds.append(0, R.id.navigation_home);
    navigationIds.append(1, R.id.navigation_direct_message);
    navigationIds.append(2, R.id.navigation_profile);
    navigationIds.append(3, R.id.navigation_tweets);
    navigationIds.append(4, R.id.navigation_following);
    navigationIds.append(5, R.id.navigation_followers);
    navigationIds.append(6, R.id.navigation_favorites);
    navigationIds.append(7, R.id.navigation_lists);
    navigationIds.append(8, R.id.navigation_listed);
  }

  /** Current drawer layout */
  private DrawerLayout drawerLayout;

  /** Return drawer layout */
  public DrawerLayout getDrawerLayout() {
    return drawerLayout;
  }

  /**
   * Mark the navigation item at the given position as selected
   *
   * @param position position of the navigation item
   */
  public void selectNavigationItem(int position) {
    // A position with no entry, such as 9, gets id 0 from SparseIntArray.get.
    View view = findViewById(navigationIds.get(position));
    // Nothing is marked when the id matches no view in the current layout.
    if(view != null) {
      // Made unclickable as well as selected, so tapping the current screen's entry does nothing.
      view.setClickable(false);
      view.setSelected(true);
    }
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open start drawer; only when the drawer is closed does it reach the
    // default handling.
    if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the theme is in place before any view is created.
    setTheme(ThemeUtils.getThemeRes(this));
    super.onCreate(savedInstanceState);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Inflated without a parent; it becomes the activity's root when passed to
    // super.setContentView below.
    View mainLayout = getLayoutInflater().inflate(R.layout.activity_drawer_base, null);
    drawerLayout = (DrawerLayout) mainLayout.findViewById(R.id.drawer_layout);

    FrameLayout frameLayout = (FrameLayout) mainLayout.findViewById(android.R.id.content);
    // Attaches the subclass layout directly inside the drawer's content frame.
    getLayoutInflater().inflate(layoutResID, frameLayout, true);

    View view = frameLayout.getChildAt(0);
    // When the first child of the frame asks to fit system windows, the frame does too and gets a
    // listener that returns the insets unchanged.
    if(view.getFitsSystemWindows()) {
      frameLayout.setFitsSystemWindows(true);
      ViewCompat.setOnApplyWindowInsetsListener(frameLayout, DrawerBaseActivity::applyWindowInsets);
    }

    super.setContentView(mainLayout);
  }

  private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
    return insets;
  }
}
