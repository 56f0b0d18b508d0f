package de.jaltavik.mobile.android.base.phoenix.backgammon;

import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGame;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Service data of the backgammon client: game data goes to BackgammonGame, rankings and
 * statistics are kept here for the lobby and BackgammonForeignStatisticActivity.
 */
public class BackgammonRankingData implements GameServiceClient.ServiceDataHandler
{
    /**
     * Ranking rows of the last ranking received and its category.
     */
    public final Vector<PlayerStatistics> rankings = new Vector<PlayerStatistics>();
    public int rankingCategory;

    /**
     * Last statistic received: the player's totals and one row per opponent.
     */
    public final PlayerStatistics playerStatistics = new PlayerStatistics();
    public final Vector<PlayerStatistics> entries = new Vector<PlayerStatistics>();

    @Override
    public final void onRawData(DataInputStream stream)
    {
        BackgammonGame.getInstance().onGameData(stream);
    }

    // The backgammon table has no message button, so pending dialogs are not tracked.
    @Override
    public final void onEventAdded(Dialog2 event)
    {
    }

    @Override
    public final void onEventRemoved(Dialog2 event)
    {
    }

    /**
     * int category, int count, then per row UTF name, int elo, int wins, int losses, int draws.
     */
    @Override
    public final void onRankingData(DataInputStream stream)
    {
        try
        {
            rankingCategory = stream.readInt();
            rankings.removeAllElements();
            int count = stream.readInt();
            for (int i = 0; i < count; i++)
            {
                PlayerStatistics row = new PlayerStatistics();
                row.name = stream.readUTF();
                row.elo = stream.readInt();
                row.wins = stream.readInt();
                row.losses = stream.readInt();
                row.draws = stream.readInt();
                rankings.addElement(row);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * int category, UTF name, int elo, int games, int wins, int losses, int points, int count,
     * then per opponent UTF opponent, UTF last played, int games, and wins, losses and draws of
     * the opponent and of the player.
     */
    @Override
    public final void onStatisticData(DataInputStream stream)
    {
        try
        {
            stream.readInt();
            playerStatistics.name = stream.readUTF();
            playerStatistics.elo = stream.readInt();
            playerStatistics.games = stream.readInt();
            playerStatistics.wins = stream.readInt();
            playerStatistics.losses = stream.readInt();
            playerStatistics.points = stream.readInt();
            entries.clear();
            int count = stream.readInt();
            for (int i = 0; i < count; i++)
            {
                PlayerStatistics row = new PlayerStatistics();
                row.names = new String[] { stream.readUTF(), playerStatistics.name };
                row.lastPlayed = stream.readUTF();
                row.gameCount = stream.readInt();
                row.winCounts = new int[] { stream.readInt(), stream.readInt() };
                row.lossCounts = new int[] { stream.readInt(), stream.readInt() };
                row.drawCounts = new int[] { stream.readInt(), stream.readInt() };
                entries.addElement(row);
            }
        }
        catch (Exception e)
        {
        }
    }
}
