/*
 * Steps and draws a scene of eleven object slots and a per-player score card. Each slot keeps x, y
 * and z in positions and velocities, three ints per slot, plus a packed flags word. updatePhysics
 * moves slots 10 down to 1 with collision checks and a per-state motion rule, then moves slot 0
 * (the ball) and handles the far end and side edges, returning whether the scene has settled.
 * sortByY reorders drawOrder by each slot's y so callers can draw in that order. drawSlot reads
 * scoreTable and rollCounts to draw one frame box, using the shared static graphics, renderer and
 * animations.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * The height of sprites[25] sets the top edge of the area that updatePhysics flashes white on
     * a hit.
     */
    static Image sprites[] = null;
    static boolean soundOn;
    int colorTheme = 0;
    long deadline;
    static byte tick = 0;
    static Renderer renderer;
    static Animation animations[];
    /**
     * Three ints per slot at slot*3: x, y and z; slot 0 is the ball and slots 1 to 10 follow the
     * flags state machine. x and y are compared against values built as n << 6, such as animFrame2
     * << 6.
     */
    int positions[];
    /**
     * Packed per-slot word: bits 0-3 hold a direction 0 to 7 (15 also occurs), bits 4-7 a step
     * that goes 0, 1, 2 and stays at 2, bits 8-15 a state. A state is set as (flags & 0xFF) |
     * state << 8, so 768 is state 3, 1280 state 5, 1792 state 7, 2048 state 8 and 2304 state 9.
     */
    int flags[];
    /**
     * Same x, y, z layout as positions; the z component loses 2 on each z step, acting as gravity.
     */
    int velocities[];
    /**
     * Slot indices that sortByY orders by ascending y.
     */
    int drawOrder[];
    /**
     * Per-slot call count used by the drag in states 2, 3, 5 and 6; reset to 0 when a state 1 slot
     * lands and when a state 3 slot moves to state 5.
     */
    int counters2[];
    /**
     * Cleared for all eleven slots at the start of each updatePhysics call.
     */
    boolean active2[];
    /**
     * While 0, a collision in updatePhysics plays the hit sound or effect and flashes the play
     * area, then it is set to 1 so later hits do nothing until it is set back to 0.
     */
    int keyState = 0;
    /**
     * Per player, how many scoreTable entries are filled; each frame takes two entries, so frame i
     * starts at 2*i, and a count of 3 means frames 0 and 1 have begun.
     */
    int rollCounts[] = new int[4];
    /**
     * Per-player roll values, two entries per frame; the last frame (index 9) reads entries 18, 20
     * and 22.
     */
    static byte scoreTable[][] = new byte[4][28];
    /**
     * Used as animFrame2 << 6 for the ball's side edge and as (animFrame2 + 13) << 6 and
     * (animFrame2 + 19) << 6 for its far-end and outward targets.
     */
    int animFrame2;
    int phase;
    public static Graphics alternateGraphics;
    /**
     * When true, drawSlot draws its boxes on alternateGraphics instead of canvasGraphics.
     */
    static boolean drawingBar = false;
    int selectedIndex = 0;
    static Graphics canvasGraphics = null;
    static int frameCounter = 0;

    /**
     * Advances every slot by about half its velocity and returns true when each of slots 1 to 10
     * is in state 0, 7 or 8, or when the ball's state 3 is ended by frameCounter. Slots 1 to 10
     * move in two v/4 steps with resolveCollisions before each, so v = 7 moves 2 rather than 3
     * after truncation; slot 0 moves v/2 with no collision check. mode 0 enables the per-state
     * rules, and force true suppresses the hit sound and flash.
     */
    boolean updatePhysics(int mode, boolean force) {

        int startX;
        int startY;
        int slot;

        boolean allStopped = true;

        int count = 0;
        for (slot = 0; slot <= 10; slot++) {
            active2[slot] = false;
        }

        // Process each object slot from last to first
        for (slot = 10; slot > 0; slot--) {
            // Slots in state 8 are frozen: they neither move nor collide, and they never clear
            // allStopped.
            if (((flags[slot] >> 8) & 0xFF) != 8) {

                // Velocity before this step
                startX = velocities[slot * 3];
                startY = velocities[slot * 3 + 1];

                // First collision check
                boolean hit = resolveCollisions(slot);

                // Two-step movement (split for collision resolution)
                positions[slot * 3]     += velocities[slot * 3] / 4;
                positions[slot * 3 + 1] += velocities[slot * 3 + 1] / 4;

                // Second collision check (after partial movement)
                hit |= resolveCollisions(slot);

                // Complete movement
                positions[slot * 3]     += velocities[slot * 3] / 4;
                positions[slot * 3 + 1] += velocities[slot * 3 + 1] / 4;

                // On the first collision: sound and a white flash of the play area
                if (!force && keyState == 0 && hit) {
                    // Set before the effect so only the first hit while keyState is 0 triggers it.
                    keyState = 1;
                    // The sound plays only when both soundOn and cMIDlet.soundReady hold;
                    // otherwise cMIDlet.hitEffect runs instead.
                    if (soundOn && cMIDlet.soundReady) {
                        cMIDlet.playHitSound();
                    } else {
                        cMIDlet.hitEffect();
                    }
                    // The flash covers the full 130-pixel width from the bottom of sprites[25]
                    // down to y 130.
                    canvasGraphics.setClip(0, sprites[25].getHeight(), 130, 130 - sprites[25].getHeight());
                    canvasGraphics.setColor(0xFFFFFF);
                    canvasGraphics.fillRect(0, sprites[25].getHeight(), 130, 130 - sprites[25].getHeight());
                }

                // Per-state motion update
                if (mode == 0 && ((flags[slot] >> 8) & 0xFF) != 8 && ((flags[slot] >> 8) & 0xFF) != 0) {
                    int dvx = velocities[slot * 3] - startX;
                    int dvy = velocities[slot * 3 + 1] - startY;
                    // Beyond y 124544 the slot stops, its step is set to 2 and it enters state 8,
                    // so later calls skip it.
                    if (positions[slot * 3 + 1] > 124544) {
                        // Past the far end: lock in place
                        velocities[slot * 3] = 0;
                        velocities[slot * 3 + 1] = 0;
                        flags[slot] = (flags[slot] & 0xFF0F) | 32;
                        flags[slot] = (flags[slot] & 0xFF) | 2048;
                    } else if (velocities[slot * 3] == 0 && velocities[slot * 3 + 1] == 0 && ((flags[slot] >> 8) & 0xFF) != 6) {
                        // Stopped: settle to the ground
                        flags[slot] = (flags[slot] & 0xFF) | 1792;
                        // Advances the step in bits 4-7: 0 becomes 1 (| 16), 1 becomes 2 (| 32),
                        // and 2 is left as it is; the same switch recurs in most states.
                        switch ((flags[slot] >> 4) & 0xF) {
                            case 0:
                                flags[slot] = (flags[slot] & 0xFF0F) | 16;
                                break;
                            case 1:
                                flags[slot] = (flags[slot] & 0xFF0F) | 32;
                                break;
                        }
                        // One z step: add vz, lower vz by 2, and clamp both at 0 on going below
                        // the floor; from z 0 with vz 5, z goes 5, 8, 9, 8, 5, 0.
                        positions[slot * 3 + 2] += velocities[slot * 3 + 2];
                        velocities[slot * 3 + 2] -= 2;
                        if (positions[slot * 3 + 2] < 0) {
                            velocities[slot * 3 + 2] = 0;
                            positions[slot * 3 + 2] = 0;
                        }
                    } else if (Math.abs(positions[slot * 3]) < 4992 && ((flags[slot] >> 8) & 0xFF) != 9) {
                        switch ((flags[slot] >> 8) & 0xFF) {
                            case 1:
                                switch ((flags[slot] >> 4) & 0xF) {
                                    case 0:
                                        // Rounds the velocity angle to one of 8 directions: an
                                        // angle of 100 gives (100 + 16) / 32 = 3, and any result
                                        // above 7 is clamped to 7.
                                        int dir8 = ((cMIDlet.angle(velocities[slot * 3], velocities[slot * 3 + 1]) + 16) / 32) & 0xFF;
                                        if (dir8 > 7) dir8 = 7;
                                        flags[slot] = (flags[slot] & 0xFFF0) | (dir8 & 0xF);
                                        flags[slot] = (flags[slot] & 0xFF0F) | 16;
                                        break;
                                    case 1:
                                        flags[slot] = (flags[slot] & 0xFF0F) | 32;
                                        int dir7 = flags[slot] & 0xF;
                                        // The direction turns one step per call, down when vx is
                                        // negative and up otherwise, wrapping 7 to 0 and -1 to 7.
                                        if (velocities[slot * 3] < 0) {
                                            dir7--;
                                        } else {
                                            dir7++;
                                        }
                                        if (dir7 > 7) dir7 = 0;
                                        if (dir7 < 0) dir7 = 7;
                                        flags[slot] = (flags[slot] & 0xFFF0) | (dir7 & 0xF);
                                        break;
                                    case 2:
                                        int dir6 = flags[slot] & 0xF;
                                        if (velocities[slot * 3] < 0) {
                                            dir6--;
                                        } else {
                                            dir6++;
                                        }
                                        if (dir6 > 7) dir6 = 0;
                                        if (dir6 < 0) dir6 = 7;
                                        flags[slot] = (flags[slot] & 0xFFF0) | (dir6 & 0xF);
                                        break;
                                }
                                positions[slot * 3 + 2] += velocities[slot * 3 + 2];
                                velocities[slot * 3 + 2] -= 2;
                                // Uses <= 0 so a slot resting exactly on the floor also lands: it
                                // enters state 3 with its counter reset.
                                if (positions[slot * 3 + 2] <= 0) {
                                    positions[slot * 3 + 2] = 0;
                                    velocities[slot * 3 + 2] = 0;
                                    flags[slot] = (flags[slot] & 0xFF) | 768;
                                    counters2[slot] = 0;
                                }
                                break;
                            case 2:
                                // The drag grows with the counter: over the first three calls vx
                                // moves toward zero by 1, 2 and 3, while vy drops by the counter
                                // whatever its sign.
                                counters2[slot]++;
                                // Slow X/Y by a growing amount each frame (drag)
                                velocities[slot * 3]     -= ((velocities[slot * 3]     >= 0 ? 1 : -1) * counters2[slot]);
                                velocities[slot * 3 + 1] -= counters2[slot];
                                switch ((flags[slot] >> 4) & 0xF) {
                                    case 0:
                                        // Direction 15 is replaced by the angle turned by 128 and
                                        // rounded to 8 directions; the step stays 0 on that call
                                        // and advances on the next.
                                        if ((flags[slot] & 0xF) == 15) {
                                            int dir5 = ((cMIDlet.angle(velocities[slot * 3], velocities[slot * 3 + 1]) + 128 + 16) / 32) & 0xFF;
                                            if (dir5 > 7) dir5 = 7;
                                            flags[slot] = (flags[slot] & 0xFFF0) | (dir5 & 0xF);
                                        } else {
                                            flags[slot] = (flags[slot] & 0xFF0F) | 16;
                                        }
                                        break;
                                    case 1:
                                        flags[slot] = (flags[slot] & 0xFF0F) | 32;
                                        break;
                                }
                                // Below 100 the slot enters state 5 without resetting counters2,
                                // so its drag count carries into state 5's counter test.
                                if (Math.abs(velocities[slot * 3]) + velocities[slot * 3 + 1] < 100) {
                                    flags[slot] = (flags[slot] & 0xFF) | 1280;
                                }
                                positions[slot * 3 + 2] += velocities[slot * 3 + 2];
                                velocities[slot * 3 + 2] -= 2;
                                if (positions[slot * 3 + 2] < 0) {
                                    velocities[slot * 3 + 2] = 0;
                                    positions[slot * 3 + 2] = 0;
                                }
                                break;
                            case 3:
                                switch ((flags[slot] >> 4) & 0xF) {
                                    case 0:
                                        flags[slot] = (flags[slot] & 0xFF0F) | 16;
                                        break;
                                    case 1:
                                        flags[slot] = (flags[slot] & 0xFF0F) | 32;
                                        break;
                                    case 2:
                                        counters2[slot]++;
                                        // vx is scaled twice, 1000 becoming 810 and then 729,
                                        // about 73% per call, while vy drops by the growing
                                        // counter.
                                        velocities[slot * 3]     = (velocities[slot * 3]     * 81) / 100;
                                        velocities[slot * 3]     = (velocities[slot * 3]     * 90) / 100;
                                        velocities[slot * 3 + 1] -= counters2[slot];
                                        break;
                                }
                                // Unlike state 1, a zero vx leaves the direction unchanged.
                                int dir4 = flags[slot] & 0xF;
                                if (velocities[slot * 3] < 0) {
                                    dir4--;
                                } else if (velocities[slot * 3] > 0) {
                                    dir4++;
                                }
                                if (dir4 > 7) dir4 = 0;
                                if (dir4 < 0) dir4 = 7;
                                flags[slot] = (flags[slot] & 0xFFF0) | (dir4 & 0xF);
                                // Only here, when vy falls below 100 and the slot moves to state
                                // 5, does state 3 take a z step.
                                if (velocities[slot * 3 + 1] < 100) {
                                    flags[slot] = (flags[slot] & 0xFF) | 1280;
                                    counters2[slot] = 0;
                                    positions[slot * 3 + 2] += velocities[slot * 3 + 2];
                                    velocities[slot * 3 + 2] -= 2;
                                    if (positions[slot * 3 + 2] < 0) {
                                        velocities[slot * 3 + 2] = 0;
                                        positions[slot * 3 + 2] = 0;
                                    }
                                }
                                break;
                            case 5:
                                switch ((flags[slot] >> 4) & 0xF) {
                                    case 0:
                                        flags[slot] = (flags[slot] & 0xFF0F) | 16;
                                        break;
                                    case 1:
                                        flags[slot] = (flags[slot] & 0xFF0F) | 32;
                                        break;
                                    case 2:
                                        counters2[slot]++;
                                        break;
                                }
                                // Each call in state 5 keeps 81% of vx and 20% of vy, so a vy of
                                // 500 becomes 100 and then 20.
                                velocities[slot * 3]     = (velocities[slot * 3]     * 81) / 100;
                                velocities[slot * 3 + 1] = (velocities[slot * 3 + 1] * 20) / 100;
                                int dir3 = flags[slot] & 0xF;
                                // Speeds above 15 in either sign turn the direction by two steps;
                                // the while loops wrap the result back into 0 to 7.
                                if (velocities[slot * 3] < -15) {
                                    dir3 -= 2;
                                } else if (velocities[slot * 3] < 0) {
                                    dir3--;
                                } else if (velocities[slot * 3] > 15) {
                                    dir3 += 2;
                                } else if (velocities[slot * 3] > 0) {
                                    dir3++;
                                }
                                while (dir3 > 7) dir3 -= 8;
                                while (dir3 < 0) dir3 += 8;
                                flags[slot] = (flags[slot] & 0xFFF0) | (dir3 & 0xF);
                                // Once counters2 exceeds 8 the slot stops and enters state 7;
                                // entered from state 3 that takes nine calls at step 2, while a
                                // count carried from state 2 can already be past 8.
                                if (counters2[slot] > 8) {
                                    flags[slot] = (flags[slot] & 0xFF) | 1792;
                                    velocities[slot * 3] = 0;
                                    velocities[slot * 3 + 1] = 0;
                                }
                                positions[slot * 3 + 2] += velocities[slot * 3 + 2];
                                velocities[slot * 3 + 2] -= 2;
                                if (positions[slot * 3 + 2] < 0) {
                                    velocities[slot * 3 + 2] = 0;
                                    positions[slot * 3 + 2] = 0;
                                }
                                break;
                            case 6:
                                // State 6 damps vx and vy to 20% before the step switch, so a vy
                                // of 99 becomes 19 and passes the < 20 test once the step is 2.
                                velocities[slot * 3]     = (velocities[slot * 3]     * 20) / 100;
                                velocities[slot * 3 + 1] = (velocities[slot * 3 + 1] * 20) / 100;
                                switch ((flags[slot] >> 4) & 0xF) {
                                    case 0:
                                        flags[slot] = (flags[slot] & 0xFF0F) | 16;
                                        break;
                                    case 1:
                                        flags[slot] = (flags[slot] & 0xFF0F) | 32;
                                        break;
                                    case 2:
                                        counters2[slot]++;
                                        if (velocities[slot * 3 + 1] < 20) {
                                            flags[slot] = (flags[slot] & 0xFF) | 1792;
                                        }
                                        break;
                                }
                                positions[slot * 3 + 2] += velocities[slot * 3 + 2];
                                velocities[slot * 3 + 2] -= 2;
                                if (positions[slot * 3 + 2] < 0) {
                                    velocities[slot * 3 + 2] = 0;
                                    positions[slot * 3 + 2] = 0;
                                }
                                break;
                            case 7:
                                switch ((flags[slot] >> 4) & 0xF) {
                                    case 0:
                                        flags[slot] = (flags[slot] & 0xFF0F) | 16;
                                        break;
                                    case 1:
                                        flags[slot] = (flags[slot] & 0xFF0F) | 32;
                                        break;
                                }
                                // State 7 keeps only 20% of vx and vy each call, so a vx of 500
                                // goes 100, 20, 4, 0.
                                velocities[slot * 3]     = (velocities[slot * 3]     * 20) / 100;
                                velocities[slot * 3 + 1] = (velocities[slot * 3 + 1] * 20) / 100;
                                positions[slot * 3 + 2] += velocities[slot * 3 + 2];
                                velocities[slot * 3 + 2] -= 2;
                                if (positions[slot * 3 + 2] < 0) {
                                    velocities[slot * 3 + 2] = 0;
                                    positions[slot * 3 + 2] = 0;
                                }
                                break;
                        }
                    } else {
                        // Side branch: after the z step the slot is set to x = ±4672 by the sign
                        // of x, loses vx and keeps 81% of vy.
                        positions[slot * 3 + 2] += velocities[slot * 3 + 2];
                        velocities[slot * 3 + 2] -= 2;
                        if (positions[slot * 3 + 2] < 0) {
                            velocities[slot * 3 + 2] = 0;
                            positions[slot * 3 + 2] = 0;
                        }
                        int sign0 = positions[slot * 3] >= 0 ? 1 : -1;
                        positions[slot * 3] = 4672 * sign0;
                        velocities[slot * 3] = 0;
                        velocities[slot * 3 + 1] = (velocities[slot * 3 + 1] * 81) / 100;
                        int dir = flags[slot] & 0xF;
                        // Directions 1 and 3 become 2, 5 and 7 become 6, 2 and 6 stay, and 0 and 4
                        // step by the sign of x; for negative x, 0 becomes -1, which the 0xF mask
                        // stores as 15.
                        switch (dir) {
                            case 0:
                            case 4:
                                dir += positions[slot * 3] >= 0 ? 1 : -1;
                                break;
                            case 1:
                            case 3:
                                dir = 2;
                                break;
                            case 5:
                            case 7:
                                dir = 6;
                                break;
                        }
                        flags[slot] = (flags[slot] & 0xFFF0) | (dir & 0xF);
                        // State 9 keeps the slot in this branch on later calls, since the
                        // in-bounds branch excludes it.
                        flags[slot] = (flags[slot] & 0xFF) | 2304;
                        switch ((flags[slot] >> 4) & 0xF) {
                            case 0:
                                flags[slot] = (flags[slot] & 0xFF0F) | 16;
                                break;
                            case 1:
                                flags[slot] = (flags[slot] & 0xFF0F) | 32;
                                break;
                        }
                    }
                }

                // Any object not in state 0, 7 or 8 is still moving
                if (allStopped && ((flags[slot] >> 8) & 0xFF) != 8 && ((flags[slot] >> 8) & 0xFF) != 7 && ((flags[slot] >> 8) & 0xFF) != 0) {
                    allStopped = false;
                }
            }
        }

        // Advance the ball (slot 0) by half its velocity
        positions[0] += velocities[0] / 2;
        positions[1] += velocities[1] / 2;

        // At or past y 126208 the ball is at the far end. For colorTheme 0 it must also have x >=
        // (animFrame2 + 13) << 6, for 1 x <= -(animFrame2 + 13) << 6, and any other value skips
        // the x test.
        if (positions[1] >= 126208) {
            if ((colorTheme != 0 || positions[0] >= ((animFrame2 + 13) << 6)) &&
                (colorTheme != 1 || positions[0] <= (-animFrame2 - 13) << 6)) {
                // The ball sinks 2 in z per call while in state 3; from -7 it passes -9, -11 and
                // on to -19, where the next call sets state 8.
                if (positions[2] > -19) {
                    positions[2] -= 2;
                    flags[0] = (flags[0] & 0xFF) | 768;
                    velocities[0] = 0;
                    velocities[1] = 0;
                } else {
                    flags[0] = (flags[0] & 0xFF) | 2048;
                }
            } else {
                // Hold the ball at the far end and push it sideways
                positions[2] = -7;
                positions[1] = 126208;
                // The sideways speed of 896 points toward the side that the colorTheme 0 or 1 test
                // needs, and state 4 marks the slide.
                velocities[0] = colorTheme == 0 ? 896 : -896;
                velocities[1] = 0;
                flags[0] = (flags[0] & 0xFF) | 1024;
            }
        } else if (Math.abs(positions[0]) > ((animFrame2) << 6)) {
            // Ball past the side edge: pull it outward and stop sideways motion
            if (positions[0] > 0) {
                // Moves a fifth of the way toward (animFrame2 + 19) << 6 each call; with
                // animFrame2 60, an x of 4000 heads for 5056 and becomes 4211.
                positions[0] = positions[0] + (((animFrame2 + 19) << 6) - positions[0]) / 5;
            } else {
                positions[0] = positions[0] + (((-animFrame2 - 19) << 6) - positions[0]) / 5;
            }
            velocities[0] = 0;
            // State 3 here lets the frameCounter test below turn the ball's state into 8.
            flags[0] = (flags[0] & 0xFF) | 768;
        }

        // State 3 ends once bit 4 of the frame counter is set
        if (((flags[0] >> 8) & 0xFF) == 3 && (frameCounter & 0x10) != 0) {
            // This forces the result to true even if slots 1 to 10 are still moving.
            flags[0] = (flags[0] & 0xFF) | 2048;
            allStopped = true;
        }

        return allStopped;
    }

    // Quicksort of drawOrder[p_pos0..p_pos1] by Y position
    void sortByY(int p_pos0, int p_pos1) {

        // Uses the first entry as pivot and fills the hole it leaves: the right scan moves the
        // first smaller y into the left hole, the left scan moves the first larger y into the
        // right hole, until the ends meet. With y values 5, 2, 8 one pass gives 2, 5, 8, and each
        // side then recurses on a single entry that returns at once.
        int i, j, piv_i, piv_val;

        i = p_pos0;
        j = p_pos1;
        piv_i   = drawOrder[p_pos0];
        piv_val = positions[piv_i * 3 + 1];

        while (p_pos0 < p_pos1) {
            // Entries equal to the pivot may end on either side; the p_pos0 < p_pos1 test keeps
            // both scans inside the range.
            while (positions[drawOrder[p_pos1] * 3 + 1] >= piv_val && p_pos0 < p_pos1) {
                p_pos1--;
            }
            if (p_pos0 != p_pos1) {
                drawOrder[p_pos0] = drawOrder[p_pos1];
                p_pos0++;
            }
            while (positions[drawOrder[p_pos0] * 3 + 1] <= piv_val && p_pos0 < p_pos1) {
                p_pos0++;
            }
            if (p_pos0 != p_pos1) {
                drawOrder[p_pos1] = drawOrder[p_pos0];
                p_pos1--;
            }
        }

        // The pivot's slot index fills the final hole, which is its sorted place.
        drawOrder[p_pos0] = piv_i;

        int k = p_pos0;
        int m = i;
        int n = j;

        // Each side recurses only if it holds at least one entry; with y values already in order
        // the depth reaches the range length.
        if (m < k) {
            sortByY(m, k - 1);
        }
        if (n > k) {
            sortByY(k + 1, n);
        }
    }

    // Draws one frame box of a player's score card; returns its width
    int drawSlot(int p_x, int p_y, int p_pl, int p_index) {
        // Draws frame p_index of player p_pl at (p_x, p_y): a 20-wide box for indices 0 to 8, a
        // 30-wide box with two inner cells for index 9, and the label p_index + 1 above. Rolls,
        // marks and the frameScore total are drawn only for frames the player has reached. Returns
        // 20 or 30 for a reached frame and 20 otherwise.
        byte shown, s1, s2;
        Graphics gr;
        // Only the rectangles use gr; the label, roll values and total go through drawString,
        // renderer and drawNumber whatever drawingBar holds.
        if (drawingBar) {
            gr = alternateGraphics;
        } else {
            gr = canvasGraphics;
        }
        if (p_index < 9) {
            s1 = scoreTable[p_pl][(p_index * 2)];
            // A first roll of 10 leaves no second roll, so s2 is -1 and the second cell stays
            // empty.
            if (s1 == 10) {
                s2 = -1;
            } else {
                s2 = scoreTable[p_pl][(p_index * 2 + 1)];
            }
            shown = -1;
            gr.setColor(0xF485FB);
            gr.drawRect(p_x, p_y + 8, 20, 20);
            gr.drawRect(p_x + 10, p_y + 8, 10, 11);
        } else {
            s1 = scoreTable[p_pl][18];
            // In the last frame, entries 20 and 22 are read only once rollCounts passes them;
            // otherwise they count as -1.
            if (rollCounts[p_pl] > 20) {
                s2 = scoreTable[p_pl][20];
            } else {
                s2 = -1;
            }
            if (rollCounts[p_pl] > 22) {
                shown = scoreTable[p_pl][22];
            } else {
                shown = -1;
            }
            gr.setColor(0xF485FB);
            gr.drawRect(p_x, p_y + 8, 30, 20);
            gr.drawRect(p_x + 10, p_y + 8, 10, 11);
            gr.drawRect(p_x + 20, p_y + 8, 10, 11);
        }
        drawString("" + (p_index + 1), 0, 0, (p_x + 10) - 2, p_y, 20);
        // Reached frames are those below (rollCounts + 1) / 2; with rollCounts 3, frames 0 and 1
        // are drawn in full and later frames show only boxes and label.
        if (p_index < (rollCounts[p_pl] + 1) / 2) {
            int p = frameScore(p_pl, p_index);
            // A 10 uses the (1, 0) drawFrame call at the cell corner; a 0 is passed as 10 to the
            // same call used for other roll values.
            if (s1 == 10) {
                renderer.drawFrame(p_x, p_y + 8 + 1, animations[4], 16, 1, 0);
            } else if (s1 == 0) {
                renderer.drawFrame(p_x + 3, p_y + 8 + 4, animations[4], 16, 6, 10);
            } else {
                renderer.drawFrame(p_x + 3, p_y + 8 + 4, animations[4], 16, 6, s1);
            }
            // Two rolls summing to 10 use the (0, 0) call in the second cell; a second roll of 10
            // gets the (1, 0) call only in the last frame.
            if (s1 != 10 && s1 + s2 == 10) {
                renderer.drawFrame(p_x + 10, p_y + 8 + 1, animations[4], 16, 0, 0);
            } else if (p_index == 9 && s2 == 10) {
                renderer.drawFrame(p_x + 10, p_y + 8 + 1, animations[4], 16, 1, 0);
            } else if (s2 == 0) {
                // A 0 second roll is not drawn while rollCounts is odd and points at this frame,
                // since that roll is still pending; with rollCounts 3 and p_index 1, 3 / 2 = 1 and
                // 3 is odd, so nothing is drawn.
                if (p_index != rollCounts[p_pl] / 2 || (rollCounts[p_pl] & 1) != 1) {
                    renderer.drawFrame(p_x + 10 + 3, p_y + 8 + 4, animations[4], 16, 6, 10);
                }
            } else if (s2 > 0) {
                renderer.drawFrame(p_x + 10 + 3, p_y + 8 + 4, animations[4], 16, 6, s2);
            }
            if (p_index == 9) {
                // The third cell uses the (1, 0) call when both the second and third rolls are 10,
                // the (0, 0) call when only the third is, and otherwise the roll value, with 0
                // passed as 10.
                if (shown == 10) {
                    if (s2 == 10) {
                        renderer.drawFrame(p_x + 20, p_y + 8 + 1, animations[4], 16, 1, 0);
                    } else {
                        renderer.drawFrame(p_x + 20, p_y + 8 + 1, animations[4], 16, 0, 0);
                    }
                } else if (shown == 0) {
                    renderer.drawFrame(p_x + 20 + 3, p_y + 8 + 4, animations[4], 16, 6, 10);
                } else if (shown > 0) {
                    renderer.drawFrame(p_x + 20 + 3, p_y + 8 + 4, animations[4], 16, 6, shown);
                }
            }
            // The total is drawn only when frameScore returns 0 or more.
            if (p >= 0) {
                drawNumber(p, p_x + 2, p_y + 8 + 10 + 4, 6);
            }
            if (p_index < 9) {
                return 20;
            }
            return 30;
        }
        int score = -1;
        return 20;
    }
}
