/*
 * A persisted row of play statistics for one pack/level pair. Gamification creates and updates it,
 * and the level select screen and thumbnails query it. Every column is stored as text: the getters
 * parse lastAttempt as a number and treat solved and playedAtNight as true only for "YES". The
 * increase methods parse a counter, add one and store it back as text.
 */
package coop.devtopia.dev.game.models;

import com.orm.SugarRecord;

public class LevelStats extends SugarRecord<LevelStats> {
    String attempts;
    String pack;
    String level;
    String lastAttempt;
    String solved;
    String playedAtNight;
    String attemptsLastMinute;
    String attemptsLastHour;

    /**
     * Leaves every field null, so getLastAttempt, getSolved, getPlayedAtNight and the increase
     * methods need their fields set first.
     */
    public LevelStats() {}
    public LevelStats(String pack, String level, String attempts, String lastAttempt, String solved, String playedAtNight, String attemptsLastMinute, String attemptsLastHour) {
        this.attempts = attempts;
        this.pack = pack;
        this.level = level;
        this.lastAttempt = lastAttempt;
        this.solved = solved;
        this.playedAtNight = playedAtNight;
        this.attemptsLastMinute = attemptsLastMinute;
        this.attemptsLastHour = attemptsLastHour;
    }
    public String getAttempts() {
        return attempts;
    }
    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }
    public String getPack() {
        return pack;
    }
    public void setPack(String pack) {
        this.pack = pack;
    }
    public String getLevel() {
        return level;
    }
    public void setLevel(String level) {
        this.level = level;
    }
    /**
     * Holds seconds since the epoch, as written by Gamification, and must be numeric text.
     */
    public Long getLastAttempt() {
        return Long.valueOf(lastAttempt);
    }
    public void setLastAttempt(String lastAttempt) {
        this.lastAttempt = lastAttempt;
    }
    /**
     * Any other value, such as "NO" or "yes", gives false.
     */
    public boolean getSolved() {
        return solved.equals("YES");
    }
    public void setSolved(String solved) {
        this.solved = solved;
    }
    public boolean getPlayedAtNight() {
        return playedAtNight.equals("YES");
    }
    public void setPlayedAtNight(String playedAtNight) {
        this.playedAtNight = playedAtNight;
    }
    public String getAttemptsLastMinute() {
        return attemptsLastMinute;
    }
    public void setAttemptsLastMinute(String attemptsLastMinute) {
        this.attemptsLastMinute = attemptsLastMinute;
    }
    public String getAttemptsLastHour() {
        return attemptsLastHour;
    }
    public void setAttemptsLastHour(String attemptsLastHour) {
        this.attemptsLastHour = attemptsLastHour;
    }
    public void increaseAttempts() {
        // For example, "4" becomes "5"; the text must parse as an int.
        attempts = "" + (Integer.valueOf(attempts) + 1);
    }
    public void increaseAttemptsLastHour() {
        attemptsLastHour = "" + (Integer.valueOf(attemptsLastHour) + 1);
    }
    public void increaseAttemptsLastMinute() {
        attemptsLastMinute = "" + (Integer.valueOf(attemptsLastMinute) + 1);
    }
}
