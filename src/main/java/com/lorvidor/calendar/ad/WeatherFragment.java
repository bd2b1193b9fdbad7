/*
 * One WebView per information tab. Its address is passed in the fragment's arguments rather than a
 * field, so the fragment manager can recreate the fragment with it. setData must run before the
 * fragment creates its view, because onCreateView reads entry 0 of that list and loads it.
 */
package com.lorvidor.calendar.ad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** One information tab: a WebView showing the address of its entry [address, title]. */
public class WeatherFragment extends Fragment {
    private WebView webView;

    public void setData(List<String> data) {
        Bundle args = new Bundle();
        // putStringArrayList takes an ArrayList, so the list is copied; the copy also keeps later
        // changes to the caller's list out of the arguments.
        args.putStringArrayList("data", new ArrayList<>(data));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getStringArrayList("data").get(0));
        return webView;
    }

    /**
     * webView is null until onCreateView has run, and before that the call does nothing.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void refresh() {
        reload();
    }
}
