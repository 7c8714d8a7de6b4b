package com.neusoft.gopaylz.home;

import android.content.Context;
import android.content.Intent;

import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.function.pagination.PaginationEntity;
import com.neusoft.gopaylz.home.data.ComEbDynamicEntity;
import com.neusoft.gopaylz.main.AdContentActivity;

import retrofit.http.POST;
import retrofit.http.Path;

/** The city's news (政务动态): the request for the list and the opening of an item's page. */
public class SiNewsActivity {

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
