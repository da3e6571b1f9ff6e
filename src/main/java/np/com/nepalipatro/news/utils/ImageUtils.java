/*
 * Loads remote images with Picasso under a stored string preference: 0 downloads only on Wi-Fi, 1
 * always, 2 never, and 0 off Wi-Fi or any other number falls to a cache-only load. Each of the
 * three methods first asks Utils for the connection type, parses its preference, then picks one of
 * those branches. The two view loaders run asynchronously, set a fallback image on failure and
 * swallow every exception. The bitmap loader blocks and turns most failures into the bitmap of a
 * bundled drawable.
 */
package np.com.nepalipatro.news.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import np.com.nepalipatro.R;
import np.com.nepalipatro.utils.CircleTransform;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.StringUtils;
import np.com.nepalipatro.utils.Utils;

public class ImageUtils {
    /**
     * Driven by the listPrefDayImage setting; when transfrom is true the image also goes through
     * CircleTransform. A null transfrom fails unboxing in the download branch, and the catch below
     * then leaves the view untouched.
     */
    public static void setImageResourcePicassoApp(final Context context, final ImageView imageView, final String url, final int fallDrawable, Boolean transfrom) {
        try {
            Constants.ConnectivityType connectivityType = Utils.getConnectivityType(context);
            // A stored value that is not an integer throws NumberFormatException here, so the
            // catch skips all loading and the view keeps its current content.
            final int imagePref = Integer.parseInt(PrefsUtils.getString(context, "listPrefDayImage", "0"));

            // Setup pref as per settings
            if (imagePref == 2) { // Never Download images
                // Nothing in this method sets the view back to VISIBLE, so later calls under
                // another preference leave it GONE.
                imageView.setVisibility(View.GONE);
            } else if (imagePref == 1 || (connectivityType == Constants.ConnectivityType.WIFI && imagePref == 0)) { // Download allowed now (always, or Wi-Fi only while on Wi-Fi)
                // A blank url starts no request and sets no fallback, so the view keeps whatever
                // it showed before.
                if (!StringUtils.isBlank(url)) {
                    if (transfrom) {
                        Picasso.with(context)
                                .load(url)
                                .transform(new CircleTransform())
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        // Picasso calls this when the download or decode fails;
                                        // the fallback then replaces whatever the view showed.
                                        imageView.setImageResource(fallDrawable);
                                    }
                                });
                    } else {
                        Picasso.with(context)
                                .load(url)
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        imageView.setImageResource(fallDrawable);
                                    }
                                });
                    }
                }
            } else { // Otherwise load only from the cache
                // Here NetworkPolicy.OFFLINE limits Picasso to its caches, and fallDrawable shows
                // while it looks; unlike the download branch, no blank check guards the url.
                Picasso.with(context)
                        .load(url)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(fallDrawable)
                        .into(imageView);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same preference scheme under news_image_fetch_mode, but missing images show the grey_300
     * colour, and a failing imageUrl is retried once with backupUrl.
     */
    public static void setImageResourcePicassoNews(final Context context, final ImageView imageView, final String imageUrl, final String backupUrl, final int fallDrawable) {
        try {
            // First Network and Image Settings
            Constants.ConnectivityType connectivityType = Utils.getConnectivityType(context);
            final int imagePref = Integer.parseInt(PrefsUtils.getString(context, "news_image_fetch_mode", "0"));

            // Setup pref as per settings
            if (imagePref == 2) { // Never Download images
                // Here the view stays visible with grey_300, unlike the app loader, which hides
                // it. Picasso decodes no colour, so the view takes it directly.
                Picasso.with(context).cancelRequest(imageView);
                imageView.setImageResource(R.color.grey_300);
            } else if (imagePref == 1 || (connectivityType == Constants.ConnectivityType.WIFI && imagePref == 0)) { // Download allowed now (always, or Wi-Fi only while on Wi-Fi)
                if (!StringUtils.isBlank(imageUrl)) {
                    // The resize, onlyScaleDown and centerInside calls fit the image within 6000
                    // by 2000, keep its aspect ratio and never enlarge it. For example, a
                    // 12000x3000 image gets factor min(0.5, 0.67) = 0.5 and becomes 6000x1500,
                    // while an 800x600 one stays full size.
                    Picasso.with(context)
                            .load(imageUrl)
                            .resize(6000, 2000)
                            .onlyScaleDown()
                            .centerInside()
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    // The backup is tried only after the primary fails, with the
                                    // same sizing; with a blank backupUrl nothing further happens,
                                    // so no grey is set on this path.
                                    if (!StringUtils.isBlank(backupUrl)) {
                                        Picasso.with(context)
                                                .load(backupUrl)
                                                .resize(6000, 2000)
                                                .onlyScaleDown()
                                                .centerInside()
                                                .into(imageView, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        // Both urls failed: clearing the background leaves
                                                        // only the grey_300 image showing.
                                                        imageView.setBackgroundColor(Color.TRANSPARENT);
                                                        imageView.setImageResource(R.color.grey_300);
                                                    }
                                                });
                                    }
                                }
                            });
                } else {
                    // Cancelling first stops a request started earlier on this view from finishing
                    // later and covering the grey.
                    Picasso.with(context).cancelRequest(imageView);
                    imageView.setImageResource(R.color.grey_300);
                }
            } else { // Otherwise load only from the cache
                // Cache-only path with the same sizing; grey_300 shows while Picasso checks its
                // caches.
                Picasso.with(context)
                        .load(imageUrl)
                        .resize(6000, 2000)
                        .onlyScaleDown()
                        .centerInside()
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.color.grey_300)
                        .into(imageView);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Synchronous counterpart that returns a Bitmap instead of filling a view. Picasso's get()
     * blocks and refuses to run on the main thread, so call this off it; on the main thread the
     * outer catch returns the fallDrawable bitmap. fallDrawable must be a bitmap resource, since
     * every fallback casts it to BitmapDrawable.
     */
    public static Bitmap setImageResourcePicassoNewsBitmap(final Context context, final String imageUrl, final String backupUrl, final int fallDrawable) {
        Bitmap newsImageBitmap = null;
        try {
            // First Network and Image Settings
            Constants.ConnectivityType connectivityType = Utils.getConnectivityType(context);
            // An unparseable value throws here, and the outer catch returns the fallDrawable
            // bitmap.
            final int newsImagePref = Integer.parseInt(PrefsUtils.getString(context, "news_image_fetch_mode", "0"));

            // Setup pref as per settings
            if (newsImagePref == 2) { // Never Download images
                // With downloads off, Picasso decodes the bundled fallDrawable itself rather than
                // any url.
                newsImageBitmap = Picasso.with(context).load(fallDrawable).get();
            } else if (newsImagePref == 1 || (connectivityType == Constants.ConnectivityType.WIFI && newsImagePref == 0)) { // Download allowed now (always, or Wi-Fi only while on Wi-Fi)
                if (!StringUtils.isBlank(imageUrl)) {
                    try {
                        // A null from get() that comes without an exception is returned as is; the
                        // backup is tried only when this call throws.
                        newsImageBitmap = Picasso.with(context).load(imageUrl).get();
                    } catch (Exception err) { // Try loading Backup Image
                        try {
                            // Runs even when backupUrl is blank; its failure falls through to the
                            // placeholder bitmap, as does a null url, for which Picasso gives null.
                            newsImageBitmap = Picasso.with(context).load(backupUrl).get();
                            if (newsImageBitmap == null) newsImageBitmap = ((BitmapDrawable) context.getResources().getDrawable(fallDrawable)).getBitmap();
                        } catch (Exception err2) { // If Backup Image fails then load placeholder
                            // Reading the drawable straight from resources bypasses Picasso, so
                            // this fallback depends on neither the network nor the cache.
                            newsImageBitmap = ((BitmapDrawable) context.getResources().getDrawable(fallDrawable)).getBitmap();
                        }
                    }
                } else {
                    newsImageBitmap = Picasso.with(context).load(fallDrawable).get();
                }
            } else { // Otherwise load only from the cache
                // A null result from this cache lookup is returned unchanged, while a thrown error
                // goes to the catch below.
                newsImageBitmap = Picasso.with(context).load(imageUrl).networkPolicy(NetworkPolicy.OFFLINE).placeholder(fallDrawable).get();
            }
        } catch (Exception ex) {
            // A failure of this cast is not caught, so a non-bitmap fallDrawable makes the method
            // throw to its caller.
            newsImageBitmap = ((BitmapDrawable) context.getResources().getDrawable(fallDrawable)).getBitmap();
        }
        return newsImageBitmap;
    }
}
