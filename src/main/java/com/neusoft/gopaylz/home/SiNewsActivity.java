package com.neusoft.gopaylz.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.PlainActivity;
import com.neusoft.gopaylz.city.utils.CityUtils;
import com.neusoft.gopaylz.function.pagination.PaginationEntity;
import com.neusoft.gopaylz.home.data.ComEbDynamicEntity;
import com.neusoft.gopaylz.main.AdContentActivity;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/** The city's news (政务动态): one line per item; a tap opens its page. */
public class SiNewsActivity extends PlainActivity {

    public SiNewsActivity() {
        super(R.string.home_news);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SiNewsNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), SiNewsNetOperate.class).create();
        if (operate == null) {
            return;
        }
        operate.getSiNewsList(CityUtils.getCityId(this), "1", new NCallback<PaginationEntity<ComEbDynamicEntity>>(this,
                new TypeReference<PaginationEntity<ComEbDynamicEntity>>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<ComEbDynamicEntity> data) {
                for (ComEbDynamicEntity news : data == null ? List.<ComEbDynamicEntity>of() : data.getList()) {
                    addLine(news.getTitle() + "  " + news.getPublishDate()).setOnClickListener(v -> open(SiNewsActivity.this, news));
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                addLine(msg);
            }
        });
    }

    /** Opens the page of a news item or advert under its title. */
    public static void open(Context context, ComEbDynamicEntity item) {
        context.startActivity(new Intent(context, AdContentActivity.class)
                .putExtra("AdContentUrl", item.getUrl()).putExtra("title", item.getTitle()));
    }

    /** The news of a city and kind ("1": government news), first page. NO cookie. */
    public interface SiNewsNetOperate {
        @POST("/news/v1.0/list/{cityId}/{comType}.action")
        void getSiNewsList(@Path("cityId") String cityId, @Path("comType") String comType,
                           NCallback<PaginationEntity<ComEbDynamicEntity>> response);
    }
}
