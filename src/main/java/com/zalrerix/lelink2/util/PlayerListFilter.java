/*
 * Rebuilds a caller-supplied list with the players from LVApplication.players whose serial matches
 * the chosen category, kept in descending order of their numeric names. fillByCategory maps the
 * category to a serial string and hands each match to insertSorted, which places it by shifting
 * smaller entries down. The caller's list is the output and is emptied first.
 */
package com.zalrerix.lelink2.util;

import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.player.VideoConfig;

import java.util.List;

/**
 * <p/>
 * 根据category调整一次性显示的列表
 */
public class PlayerListFilter
{


    /**
     * Category-to-serial mapping: 0→"4", 3→"3", 5→"2", 7→"1", 8→"5", 9→"6", 10→"7", 11→"8"; any
     * other value, including negative ones, falls back to "1". Serials are compared ignoring case.
     */
    public static void fillByCategory(List<VideoConfig> players, int category)
    {
        List<VideoConfig> allPlayers = LVApplication.players;
        // Cleared before reading allPlayers, so passing LVApplication.players itself as players
        // would leave it empty.
        players.clear();

        switch (category)
        {
            case 0:
                // Scans from the end. insertSorted puts a new entry after existing ones with an
                // equal name, so among equal names the entries later in allPlayers come first.
                for (int i = allPlayers.size() - 1; i >= 0; i--)
                {
                    VideoConfig config = allPlayers.get(i);
                    if (config.getSerial().equalsIgnoreCase("4"))
                    {
                        insertSorted(players, config);
                    }
                }
                break;
            case 3:
                for (int i = allPlayers.size() - 1; i >= 0; i--)
                {
                    VideoConfig config = allPlayers.get(i);
                    if (config.getSerial().equalsIgnoreCase("3"))
                    {
                        insertSorted(players, config);
                    }
                }
                break;
            case 5:
                for (int i = allPlayers.size() - 1; i >= 0; i--)
                {
                    VideoConfig config = allPlayers.get(i);
                    if (config.getSerial().equalsIgnoreCase("2"))
                    {
                        insertSorted(players, config);
                    }
                }
                break;
            case 7:
                for (int i = allPlayers.size() - 1; i >= 0; i--)
                {
                    VideoConfig config = allPlayers.get(i);
                    if (config.getSerial().equalsIgnoreCase("1"))
                    {
                        insertSorted(players, config);
                    }
                }
                break;
            case 8:

                for (int i = allPlayers.size() - 1; i >= 0; i--)
                {
                    VideoConfig config = allPlayers.get(i);
                    if (config.getSerial().equalsIgnoreCase("5"))
                    {
                        insertSorted(players, config);
                    }
                }
                break;
            case 9:
                for (int i = allPlayers.size() - 1; i >= 0; i--)
                {
                    VideoConfig config = allPlayers.get(i);
                    if (config.getSerial().equalsIgnoreCase("6"))
                    {
                        insertSorted(players, config);
                    }
                }
                break;
            case 10:
                for (int i = allPlayers.size() - 1; i >= 0; i--)
                {
                    VideoConfig config = allPlayers.get(i);
                    if (config.getSerial().equalsIgnoreCase("7"))
                    {
                        insertSorted(players, config);
                    }
                }
                break;
            case 11:
                for (int i = allPlayers.size() - 1; i >= 0; i--)
                {
                    VideoConfig config = allPlayers.get(i);
                    if (config.getSerial().equalsIgnoreCase("8"))
                    {
                        insertSorted(players, config);
                    }
                }
                break;
            default:
                for (int i = allPlayers.size() - 1; i >= 0; i--)
                {
                    VideoConfig config = allPlayers.get(i);
                    if (config.getSerial().equalsIgnoreCase("1"))
                    {
                        insertSorted(players, config);
                    }
                }
                break;

        }
    }

    /**
     * Inserts config into a list already sorted by descending integer name, in one pass that
     * carries the displaced element forward. Example with [9,5,2], inserting 6: at 9 nothing
     * changes; at 5, 6 takes its slot and 5 is carried; at 2, 5 takes its slot and 2 is carried; 2
     * is appended, giving [9,6,5,2].
     */
    private static void insertSorted(List<VideoConfig> players, VideoConfig config)
    {
        VideoConfig next = config;
        // Names must parse as int; otherwise NumberFormatException propagates out of
        // fillByCategory.
        int name = Integer.parseInt(next.getName());
        for (int i = 0; i < players.size(); ++i)
        {
            VideoConfig current = players.get(i);
            int currentName = Integer.parseInt(current.getName());
            if (name > currentName)
            {
                players.set(i, next);
                next = current;
            }
        }
        players.add(next);
    }
}
