package com.mellelix.co.link;

import com.mellelix.co.model.Link;

public interface LinkCallback {

    void onLinkFound(Link l);

    void onExternalLink(String link, String host, String provider);

}
