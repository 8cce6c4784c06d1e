package net.zenritra.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.view.HackyViewPager;

/**
 * Full-screen viewer for the photos of a tweet, one page per photo, opened at the tapped one.
 */
public class ImagePreviewActivity extends AppCompatActivity {
    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";

    public static Intent createIntent(Context context, List<String> urls, int position) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, new ArrayList<>(urls));
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the inflated views.
        setTheme(ThemeUtils.getThemeRes(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        List<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.image_preview_pager);
        viewPager.setAdapter(new ImagePagerAdapter(urls));
        // Only the first creation jumps to the tapped photo; the pager restores its own page.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        }
    }

    /**
     * One ImageView page per URL, loaded with Glide.
     */
    private static class ImagePagerAdapter extends PagerAdapter {
        private final List<String> urls;

        ImagePagerAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(container.getContext()).load(urls.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
