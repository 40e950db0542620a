/*
 * Opens the main screen with the first subscription owned, clicks the header's social button and
 * works through the popup's buttons. Four buttons must each start a view intent for a fixed page,
 * paired by index between sites and urls; the music button must open the song request form and the
 * email button the contact form. getNextStartedActivity consumes each intent it returns, so the
 * checks must follow the order of the clicks, and an intent missing from one click would shift
 * every later match.
 */
package com.velsalix.app.main.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.velsalix.R;
import com.velsalix.app.AppHost;
import com.velsalix.app.main.ui.main.MainActivity;
import com.velsalix.app.main.ui.main.contact.ContactUsActivity;
import com.velsalix.app.main.ui.main.request.RequestSongActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The header's social button opens the popup; its buttons open the station's pages, the request form
 * (subscribers only; the light version's refusal is SubscriptionTest's) and the contact form.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialInfoDialogTest {

    @Test
    public void popupOpensTheSitesTheRequestFormAndTheContactForm() throws Exception {
        // Owning a subscription matters here: the request button opens its form only for
        // subscribers.
        MainActivity main = new AppHost().launchLoaded(AppHost.SUBSCRIPTIONS[0][0]);
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.include_header_social_image_button).performClick();
        // Lets the click's posted work run so the popup is showing before it is looked up.
        AppHost.run(100);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the social button opened no popup", window);
        assertTrue(window.isShowing());
        View popup = window.getContentView();

        // Kept in step with urls: clicking sites[i] must open urls[i].
        int[] sites = {R.id.dialog_social_info_facebook_image_button, R.id.dialog_social_info_twitter_image_button,
                R.id.dialog_social_info_info_image_button, R.id.dialog_social_info_web_image_button};
        String[] urls = {"https://www.FaceBook.com/ExampleStation/", "https://twitter.com/examplestation",
                "http://www.radio-station.example/about/", "http://www.radio-station.example/"};
        for (int i = 0; i < sites.length; i++) {
            popup.findViewById(sites[i]).performClick();
            Intent site = shadow.getNextStartedActivity();
            assertNotNull(urls[i] + " was not opened", site);
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(urls[i], site.getDataString());
        }

        popup.findViewById(R.id.dialog_social_info_music_image_button).performClick();
        assertEquals(RequestSongActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        popup.findViewById(R.id.dialog_social_info_email_image_button).performClick();
        assertEquals(ContactUsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
