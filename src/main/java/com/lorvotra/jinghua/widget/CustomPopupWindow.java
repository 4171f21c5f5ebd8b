package com.lorvotra.jinghua.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.dao.ArticleShareDAO;
import com.lorvotra.jinghua.model.Article;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Share sheet for an article. "分享" hands the title and link to the Umeng share service of the
 * activity (the one whose SSO results the activity forwards in onActivityResult) and records the
 * share in the article_share table.
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(final Activity activity, final Article article) {
        super(LayoutInflater.from(activity).inflate(R.layout.widget_share_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the sheet dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.pop_anim_style);
        getContentView().findViewById(R.id.widget_share_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UMSocialService controller = UMServiceFactory.getUMSocialService(
                                activity.getClass().getName(), RequestType.SOCIAL);
                        controller.setShareContent(article.title + " " + article.mlink);
                        controller.openShare(activity, false);
                        ArticleShareDAO.getInstantce(activity).addShare(article);
                        dismiss();
                    }
                });
        getContentView().findViewById(R.id.widget_share_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }
}
