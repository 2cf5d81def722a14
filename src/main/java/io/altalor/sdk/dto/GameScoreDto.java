/*
 * Mutable score record that Gson converts to and from the request and response bodies of the
 * game-score endpoints. Several getters substitute defaults for null: nickname becomes "Unnamed",
 * and score and both prize bounds become 0. toString prints the raw fields, so a missing score
 * shows as "score=null" even though getScore() returns 0.
 */
package io.altalor.sdk.dto;

import java.io.Serializable;

public class GameScoreDto implements Serializable {

    /**
     * Gson calls a public no-argument constructor when one exists, so the field initializers below
     * run and prize bounds a response omits stay at 0.
     */
    public GameScoreDto() {
    }

    private Long userId;
    private String nickname;
    private String profileImageUrl;
    private String clientId;
    private Long rank;
    private Integer score;
    /**
     * Both prize bounds start at 0. The setters accept null, so the getters check for null again
     * rather than relying on this initializer.
     */
    private Integer prizeLowScore = 0;
    private Integer prizeHighScore = 0;
    private Long totalPoint;
    private String gameTicket;

    /***
     *
     * GETTER & SETTER
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        // Null falls back to the display text "Unnamed"; an empty string is returned as is.
        return nickname != null ? nickname : "Unnamed";
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

    public Integer getScore() {
        // A null score reads as 0, so callers can unbox the result without a null check.
        return score != null ? score : 0;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getPrizeLowScore() {
        return prizeLowScore != null ? prizeLowScore : 0;
    }

    public void setPrizeLowScore(Integer prizeLowScore) {
        this.prizeLowScore = prizeLowScore;
    }

    public Integer getPrizeHighScore() {
        return prizeHighScore != null ? prizeHighScore : 0;
    }

    public void setPrizeHighScore(Integer prizeHighScore) {
        this.prizeHighScore = prizeHighScore;
    }

    public Long getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(Long totalPoint) {
        this.totalPoint = totalPoint;
    }

    public String getGameTicket() {
        return gameTicket;
    }

    public void setGameTicket(String gameTicket) {
        this.gameTicket = gameTicket;
    }

    @Override
    public String toString() {
        // Uses the fields directly, bypassing the getter defaults, so it shows what was actually
        // received or set.
        return "GameScoreDto{" +
                "userId=" + userId +
                ", nickname='" + nickname + '\'' +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", clientId='" + clientId + '\'' +
                ", rank=" + rank +
                ", score=" + score +
                ", prizeLowScore=" + prizeLowScore +
                ", prizeHighScore=" + prizeHighScore +
                ", totalPoint=" + totalPoint +
                ", gameTicket='" + gameTicket + '\'' +
                '}';
    }
}
