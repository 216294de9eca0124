package com.mellelix.co.resolve;

import com.mellelix.co.model.Link;

public interface LinkListener {
    void onLinkFound(Link link);
}
