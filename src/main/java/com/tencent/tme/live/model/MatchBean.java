/*
 * Models a match listing: groups, each with tags, an id, a name and a list of matches, where every
 * match links two teams with their scores, a time and a status. Only teams have a parser here,
 * parseTeam, which reads the three team fields from JSON.
 */
package com.tencent.tme.live.model;

import java.util.List;

import org.json.JSONObject;

public class MatchBean {
    public long updateTime;
    public List<MatchGroup> groups;

    public static class MatchGroup {
        public List<MatchTag> tags;
        public String groupId;
        public String groupName;
        public List<Match> matches;
    }

    public static class Match {
        public Team leftTeam;
        public Team rightTeam;
        public int leftTeamScore;
        public int rightTeamScore;
        public long matchTime;
        public String matchId;
        public int status;

        @Override
        public String toString() {
            return "Match{" +
                    "matchId='" + matchId + '\'' +
                    ", leftTeam=" + leftTeam +
                    ", rightTeam=" + rightTeam +
                    ", leftTeamScore=" + leftTeamScore +
                    ", rightTeamScore=" + rightTeamScore +
                    ", matchTime=" + matchTime +
                    ", status=" + status +
                    '}';
        }
    }

    public static class Team {
        public String teamId;
        public String teamName;
        public String teamLogo;

        @Override
        public String toString() {
            return "Team{" +
                    "teamId='" + teamId + '\'' +
                    ", teamName='" + teamName + '\'' +
                    ", teamLogo='" + teamLogo + '\'' +
                    '}';
        }
    }

    public static class MatchTag {
        public String label = "";
        /**
         * values starts as null, not an empty list, while label starts empty.
         */
        public List<String> values = null;
    }

    /**
     * Each missing key becomes an empty string through optString's fallback, so no field is left
     * null; a null json argument throws NullPointerException.
     */
    public static Team parseTeam(JSONObject json) {
        MatchBean.Team team = new MatchBean.Team();
        team.teamId = json.optString("team_id", "");
        team.teamName = json.optString("team_name", "");
        team.teamLogo = json.optString("team_logo", "");
        return team;
    }
}
