package com.mellelix.co.model.source_model;

/**
 * A title or episode page found on a source site by ApiServices.
 */
public class MovieResultFind {
    private String urlDetail;
    private String urlDataRequest;
    private String fullName;
    private String site;
    private int mType;
    /**
     * Season and episode describe an episode page. For a title page they stay 0 unless set.
     */
    private int season;
    private int episode;

    public String getUrlDetail() {
        return urlDetail;
    }

    public void setUrlDetail(String urlDetail) {
        this.urlDetail = urlDetail;
    }

    public void setUrlDataRequest(String urlDataRequest) {
        this.urlDataRequest = urlDataRequest;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }
}
