package com.dravorio.masterblock.storage;

import com.dravorio.masterblock.blocks.Point;

import java.util.ArrayList;

/**
 * Ordered moves, each paired with the type id of the block moved, plus a final value; the two
 * lists grow together, so index i in one matches index i in the other.
 */
public class Solution
{
    private int finalValue;

    private ArrayList<Integer> blockIds;

    private ArrayList<Point> moves;

    public Solution()
    {
        blockIds = new ArrayList<>(12);

        moves = new ArrayList<>(12);
    }

    /**
     * Null gives null. Expects the count, three fields per move, then the final value, e.g.
     * "2$0$1$2$3$4$5$9" gives moves (0,(1,2)) and (3,(4,5)) with final value 9. A short or
     * non-numeric string throws.
     */
    public static Solution parse(String serialized)
    {
        Solution solution = null;

        if(serialized != null)
        {
            solution = new Solution();

            String[] parts = serialized.split("\\$");

            int sequenceLength = Integer.valueOf(parts[0]);

            for(int i = 0; i < sequenceLength; i++)
            {
                int blockId = Integer.valueOf(parts[i * 3 + 1]);

                Point move = new Point(Integer.valueOf(parts[i * 3 + 2]), Integer.valueOf(parts[i * 3 + 3]));

                solution.addMove(blockId, move);
            }

            // Taken from the last field, not from a position computed from the count.
            solution.setFinalValue(Integer.valueOf(parts[parts.length - 1]));
        }

        return solution;
    }

    // Format: count$blockId$x$y$...$finalValue, or null when there are no moves
    public String serialize()
    {
        String toReturn = null;

        StringBuilder builder = new StringBuilder();

        int sequenceLength = blockIds.size();

        // An empty solution gives null, which SolutionStore stores as no entry.
        if(sequenceLength != 0)
        {
            builder.append(sequenceLength);

            builder.append("$");

            for(int i = 0; i < sequenceLength; i++)
            {
                builder.append(blockIds.get(i));

                builder.append("$");

                builder.append(moves.get(i).x);

                builder.append("$");

                builder.append(moves.get(i).y);

                builder.append("$");
            }

            builder.append(finalValue);

            toReturn = builder.toString();
        }

        return toReturn;
    }

    public void setFinalValue(int value)
    {
        finalValue = value;
    }

    public void addMove(int blockId, Point move)
    {
        // A null move is dropped together with its block id, so the lists stay aligned. The
        // point is copied, so later changes to the caller's point do not reach the solution.
        if(move != null)
        {
            blockIds.add(blockId);

            moves.add(new Point(move.x, move.y));
        }
    }

    public int getFinalValue()
    {
        return finalValue;
    }

    /**
     * Returns the live list; changes through it alter the solution and must keep both lists
     * aligned.
     */
    public ArrayList<Integer> getBlockIds()
    {
        return blockIds;
    }

    public ArrayList<Point> getMoves()
    {
        return moves;
    }
}
