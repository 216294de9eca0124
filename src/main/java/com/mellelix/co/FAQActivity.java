package com.mellelix.co;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelix.co.base.BaseActivity;
import com.moddroid.primevideo.R;

/**
 * Static help screen that renders a fixed HTML string and has no data to load.
 */
public class FAQActivity extends BaseActivity {

    private ImageView backButton;
    private TextView contentView;
    /**
     * Markup is written for Html.fromHtml, which supports only a subset of tags. Line breaks come
     * from <br/> tags, since the newline characters are collapsed as whitespace.
     */
    String faqHtml = "<b>1. What is Prime Video</b><br/>\n" +
            "    Answer: Prime Video is an Android application allow you to watch movies and tv shows online. Therefore, Prime Video works on Android phone, Android TV, Amazon Fire TV, Firestick, etc.\n" +
            "        <br/><br/>\n" +
            "    <br/><b>2. How can i request new feature or report problem</b><br/>\n" +
            "    Answer: You can contact Prime Video via email support@mail.example or fanpage Facebook: https://fanpage.example/page\n" +
            "    <br><br/>\n" +
            "    <br/><b>3. Got no link?</b><br/>\n" +
            "    Answer: First, please exit app and re-open then try to get link again. If still no link available, you should use VPN app to change your IP\n" +
            "<br/><br/>\n" +
            "    <br/><br/><b>4. What’s Real-Debrid account?</b><br/>\n" +
            "    Answer: Normally, video hosting sites compress movie. With Real-Debrid account, you can watch Bluray movie at full quality. It only cost 4 Euro/month or 9 Euro/3 months\n" +
            "<br/><br/>\n" +
            "    <br/><b>5. What’s Trakt account and what I can do with this?</b><br/>\n" +
            "    Answer: The Trakt account is used to login to Trakt.TV. Trakt.TV is a service that keeps track of the movies and TV shows you watch, connecting you with recommendations based on your history and aiding you in discovering content highly-rated by the community\n" +
            "<br/><br/>\n" +
            "    <br/><b>6. Can i cast Prime Video to my TV</b><br/>\n" +
            "    Answer: You can cast Prime Video to TV via Chomecast. Make sure your phone and your chromecast are connect to the same wifi.\n" +
            "<br/><br/>\n" +
            "    Note: Sometime the link not allow to cast.\n" +
            "<br/><br/>\n" +
            "    <br/><b>7. Can I install it on my LG or Samsung devices?</b><br/>\n" +
            "    Answer: No, App only supports devices using Android Operating System. You can buy a Amazon Firestick or Android TV for your smart TV in order to run Prime Video\n" +
            "<br/><br/>\n" +
            "    <br/><b>8. Can I watch movie/tv shows with subtitle?</b><br/>\n" +
            "    Answer: Yes, you can use “play with subtitle” or “cast with subtitle” if you want to cast to tv.";

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.imgBack);
        contentView = findViewById(R.id.tvContent);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Uses the single-argument fromHtml, which is deprecated from API 24 but still renders the
        // same tags.
        contentView.setText(Html.fromHtml(faqHtml));
    }

    @Override
    public void initData() {
    }

}
