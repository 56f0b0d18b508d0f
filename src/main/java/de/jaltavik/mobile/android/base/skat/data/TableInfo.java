/*
 * Describes one game table: its settings, a note, and three seats that start empty. stakeCents
 * derives a stake from the tournament note or from tableType and stakeCode, and stakeLabel formats
 * that stake. tableTitle walks a chain of private helpers, each handling one case and passing the
 * rest on to the next.
 */
package de.jaltavik.mobile.android.base.skat.data;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.R;

import java.util.Vector;

public final class TableInfo
{
    public int seatCount, tableType, playerCount, level, rounds, minStake, maxStake, stakeCode, countS, countT, countU, suitCode;
    public long createdAt;
    public boolean flagK, flagL, tournament, finished, hasTrump, automatic;
    public String title, note;
    public Vector<String> names;
    public int id, state, priority, rules, tournamentStatus, duration, minPlayers, gameCount;
    public boolean full, option, loaded, joined;

    public boolean locked;
    /**
     * Fixed at three; countOccupiedSeats counts the non-null entries, and getSeats returns this
     * same array for callers to fill.
     */
    public SkatPlayer[] seats = new SkatPlayer[3];

    public TableInfo()
    {
        for (int i = 0; i < 0 + 3; i++)
        {
            this.seats[i] = null;
        }
        // note must not be null, since stakeCents calls contains on it for tournament tables.
        note = "";
    }

    /**
     * Example: a non-tournament table with tableType 2 and stakeCode 1 gives 500; tableType 1
     * always gives 0.
     */
    public final int stakeCents()
    {
        int value = 250;

        // auf Turnieren wird die Stufe ueber den Text in note identifiziert
        if (this.tournament)
        {
            // Order matters: a note with "2.5 " also contains "5 ", so "2.5" must be tested first
            // to get 250 rather than 500.
            if (this.note.contains("2.5")) return 250;
            if (this.note.contains("5 ")) return 500;
            if (this.note.contains("10 ")) return 1000;
            if (this.note.contains("20 ")) return 2000;
            if (this.note.contains("Jackpot")) return 500;
        }
        else if (this.tableType == 2 && this.stakeCode == 2) return this.maxStake;

        // Tournament notes that match none of the texts above also end up here.
        if (this.tableType == 1)
        {
            value = 0;
        }
        else if (this.tableType == 2)
        {
            value = (this.stakeCode == 0) ? 250 : (this.stakeCode == 1) ? 500 : (this.stakeCode == 6) ? 1000 : this.maxStake;
        }
        else
        {
            // Any tableType other than 1 and 2: stakeCode 0 gives 0, 3 gives 5, 4 gives 1 and
            // every other code gives 2.
            value = this.stakeCode == 0 ? 0 : this.stakeCode == 3 ? 5 : this.stakeCode == 4 ? 1 : 2;
        }

        return value;
    }

    public final String stakeLabel()
    {
        // Recomputes stakeCents for each test: 0 shows "---", 5 shows a fixed text, and any other
        // value goes through formatCreditsCr.
        return stakeCents() == 0 ? "---" : stakeCents() == 5 ? "0,5 Cent" : DataManager.getInstance().formatCreditsCr(stakeCents());
    }

    public final int countOccupiedSeats()
    {
        int count = 0;
        for (int i = 0; i < 0 + 3; i++)
        {
            if (this.seats[i] != null)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Precedence is automatic, then tournament (title plus countU), then tableType 1, then
     * tableType 2; anything else gets the KNEIPE string.
     */
    public final String tableTitle()
    {
        return wrapAutomatic();
    }

    private String wrapAutomatic()
    {
        return automatic ? DataManager.getInstance().getContext().getString(R.string.automatic_game_table_header) : wrapTournament();
    }

    private String wrapTournament()
    {
        return tournament ? DataManager.getInstance().getContext().getString(R.string.tournament) + countU : wrapGratis();
    }

    private String wrapGratis()
    {
        return tableType == 1 ? DataManager.getInstance().getContext().getString(R.string.DSKV) : wrapKami();
    }

    private String wrapKami()
    {
        // For tableType 2, stakeCodes 0, 1 and 6 get the DSKV string followed by suitCode; any
        // other code gets the tournament string without a number.
        return tableType == 2 ? (stakeCode == 0 || stakeCode == 1 || stakeCode == 6) ? DataManager.getInstance().getContext().getString(R.string.DSKV) + suitCode : DataManager.getInstance().getContext().getString(R.string.tournament) : DataManager.getInstance().getContext().getString(R.string.KNEIPE);
    }

    public final int getSeatCount()
    {
        return seatCount;
    }

    public final void setSeatCount(int seatCount)
    {
        this.seatCount = seatCount;
    }

    public final int getRounds()
    {
        return rounds;
    }

    public final void setRounds(int rounds)
    {
        this.rounds = rounds;
    }

    public final SkatPlayer[] getSeats()
    {
        return seats;
    }

    public final boolean isTournament()
    {
        return tournament;
    }

    public final void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    public final int getPlayerCount()
    {
        return playerCount;
    }

    public final void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public final Vector<String> getNames()
    {
        return names;
    }
}
