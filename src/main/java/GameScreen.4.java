/*
 * Runs one bowling round frame by frame as a state machine. updateState reads the byte state, does
 * that state's work, then either sets the next state or breaks to wait for input or time. The
 * setup states 78, 80, 82, 84, 86, 89 and 91 fall through on purpose, so their first display frame
 * runs in the same call. All data are shared through static fields: chiefly the BowlingScreen bs,
 * the scratch array counters (whose slots mean different things per state), keyStates, clock and
 * flags, whose bit fields select mode, players and stage. Pausing stores the state in returnState,
 * and state 88 restores it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen: runs the bowling round (aiming, throwing, scoring), the result screens
// and the in-game menus.
public final class GameScreen extends Canvas implements Runnable
{

    // Advances the game state machine by one frame.
    void updateState()
    {
        // Each call handles exactly one state. A throw runs 78, 79, 80, 81, 82, 83, then 84 and 85
        // at game end, while 86 to 92 form the pause menu and its sub-screens. Paths ending in
        // break reach the needsRedraw reset at the bottom; return paths skip it.
        switch (state)
        {
        // Throw setup. Positions and velocities are fixed point with 6 fractional bits. The speed
        // factor runs from 1100 at columnsLeft 0 to 2000 at columnsLeft 64, since (900*64+32)>>6 =
        // 900. With columnsLeft 64 and throwPower 64, (2000*64+32)>>6 = 2000, and times 3 gives
        // velocities[1] = 6000 per step.
        case 78:
            {
            // The sideways speed uses the same factor but takes lanePos divided by bs.spanCount,
            // so the aim sets the angle; lanePos 0 rolls straight.
            bs.velocities[0] = 3 * (((1100 + ((900 * columnsLeft + 32) >> 6)) * lanePos / bs.spanCount + 32) >> 6);
            bs.velocities[1] = 3 * (((1100 + ((900 * columnsLeft + 32) >> 6)) * throwPower + 32) >> 6);
            bs.velocities[2] = 0;
            // Reads the frame spans of two sprite sets: counters[5] for the ball animation, and
            // counters[6] (one less than its span) for the second animation drawn in state 79.
            renderer.setData(sprites[2]);
            renderer.setCell(0);
            counters[5] = renderer.getSpan();
            renderer.setData(sprites[1]);
            renderer.setCell(0);
            counters[6] = renderer.getSpan() - 1;
            // rollProgress is the sideways push added each step once the ball passes 1133. k1 is
            // held at 16 or more, so the divisor is never below 16. With columnsLeft 64 and
            // counters[2] 32, (10+30)*32/64 = 20. With columnsLeft 0, k1 is 16 and (10+7)*32/16 =
            // 34.
            int k1 = columnsLeft < 16 ? 16 : columnsLeft;
            rollProgress = (10 + k1 * 30 / 64) * counters[2] / k1;
            // In mode 1 the curve is scaled by the current player's level value: 5 keeps it, 10
            // halves it, 15 removes it.
            if ((GameScreen.flags & 7) == 1)
            {
                rollProgress = ((15 - levelValues[currentPlayer]) * rollProgress) / 10;
            }
            // No break, so the first rolling frame runs in this same call.
            state = 79;
            }

        // Rolling. Key 14 or the paused flag hands control to the pause menu, and returnState
        // remembers where to come back.
        case 79:
            if (keyStates[14] < 0 || paused)
            {
                returnState = state;
                state = 86;
                return;
            }
            // Normal stepping continues while keyStates[5] is not negative and no skip has begun.
            // A key 5 press, or dragging already set, takes the else branch, which finishes the
            // roll at once.
            if (keyStates[5] >= 0 && !dragging)
            {
                // Motion advances only while actionPressed is set; drawing below still happens
                // whenever needsRedraw is set.
                if (actionPressed)
                {
                    if (bs.pending)
                    {
                        bs.stopShake();
                    }
                    // Past raw position 1133 the curve starts: each step adds 3*rollProgress to
                    // the sideways speed, so the path bends more the further the ball travels.
                    if (bs.positions[1] > 1100 + 33)
                    {
                        bs.velocities[0] += 3 * rollProgress;
                    }
                    bs.positions[0] += bs.velocities[0];
                    bs.positions[1] += bs.velocities[1];
                    // (p + 32) >> 6 rounds the fixed-point distance to whole units. The ball
                    // reaches the pins past 1650; for example, positions[1] = 105664 rounds to
                    // 1651 and ends the roll.
                    if ((bs.positions[1] + 32) >> 6 > 1600 + 50)
                    {
                        state = 80;
                    }
                    needsRedraw = true;
                }
                // counters[4] is 0 while the ball is on the lane and 1 once it is in the gutter.
                // State 84 clears it again.
                if (counters[4] == 0)
                {
                    // the ball left the lane
                    if (Math.abs(bs.positions[0]) > bs.perspectiveNear << 6)
                    {
                        // Entering the gutter stops sideways motion, sets velocities[2] to 5, and
                        // fires vibration, a shake and a sound. This happens only once, because
                        // counters[4] now blocks this branch.
                        counters[4] = 1;
                        bs.velocities[0] = 0;
                        bs.velocities[2] = 5;
                        vibrate2(2, 200);
                        bs.startShake(true, true, 3);
                        cMIDlet.playSound(11, 1, 100, 0);
                    }
                } else
                if (bs.positions[0] < 0)
                {
                    bs.positions[0] = (bs.positions[0] * 2 + ((-bs.perspectiveNear - 13) << 6)) / 3;
                } else
                {
                    // The same pull, toward +(perspectiveNear + 13) units, on the right side.
                    bs.positions[0] = (bs.positions[0] * 2 + ((bs.perspectiveNear + 13) << 6)) / 3;
                }
                if (needsRedraw)
                {
                    bs.drawLane(offsetX, offsetY, 1);
                    bs.drawBackground(true);
                    // The ball frame grows in proportion to distance over the 1650-unit lane. With
                    // counters[5] = 8 and 825 units travelled the frame is 4; the clamp keeps the
                    // index below counters[5] at the very end.
                    int i1 = (counters[5] * ((bs.positions[1] + 32) >> 6 )) / (1600+50);
                    if (i1 >= counters[5])
                    {
                        i1 = counters[5] - 1;
                    }
                    // l1 stays -1 once the ball is in the gutter, and drawPinsAndBalls receives it
                    // as its third argument.
                    int l1 = -1;
                    if (counters[4] == 0)
                    {
                        l1 = (counters[6] * ((bs.positions[1] + 32) >> 6)) / (1600+50);
                        // k2 adds frames the farther the ball is from the centre line: 0 at x = 0,
                        // 3 at 32 units, 6 at 65 units, and 12 at 130 units. Negative values are
                        // not applied.
                        int k2 = 6 - 6 * (65 - Math.abs((bs.positions[0] + 32) >> 6)) / 65;
                        if (k2 > 0)
                        {
                            l1 += k2;
                        }
                        if (l1 >= counters[6])
                        {
                            l1 = counters[6] - 1;
                        }
                    }
                    // level and selectedIndex are static fields set here for the draw call that
                    // follows.
                    level = 0;
                    selectedIndex = i1;
                    bs.drawPinsAndBalls(false, 0, l1);
                }
                // The score HUD is drawn every frame of this state, even when the lane was not
                // redrawn.
                bs.drawScoreHud();
            } else
            {
                // the throw is skipped: move the ball down to the pins at once
                dragging = true;
                // Repeats the same integration as the per-frame branch, without drawing, until the
                // rounded distance passes 1650.
                do
                {
                    if ((bs.positions[1] + 32) >> 6L > 1600+50) {
                        break;
                    }
                    if (bs.positions[1] > 1100 + 33)
                    {
                        bs.velocities[0] += 3 * rollProgress;
                    }
                    bs.positions[0] += bs.velocities[0];
                    bs.positions[1] += bs.velocities[1];
                } while (true);
                // Only the final position is tested here. A gutter ball gets a single step of the
                // pull toward the edge line rather than one per frame.
                if (Math.abs(bs.positions[0]) > bs.perspectiveNear << 6)
                {
                    counters[4] = 1;
                    bs.velocities[0] = 0;
                    bs.velocities[2] = 5;
                    if (bs.positions[0] < 0)
                    {
                        bs.positions[0] = (bs.positions[0] * 2 + ((-bs.perspectiveNear - 13) << 6)) / 3;
                    } else
                    {
                        bs.positions[0] = (bs.positions[0] * 2 + ((bs.perspectiveNear + 13) << 6)) / 3;
                    }
                }
                state = 80;
            }
            break;

        // Switches to the pin view. Perspective becomes 1, x is halved and mirrored, y moves to
        // -60, and the pin mask before the throw is kept in bs.ballCount while keepMask is later
        // reduced. Falls into 81.
        case 80:
            counters[3] = 0;
            bs.ballCount = bs.keepMask;
            bs.setPerspective(1);
            bs.scrollX = 0;
            bs.scrollSpeed = 44;
            offsetX = -offsetX / 2;
            offsetY = -60;
            renderer.setData(sprites[2]);
            renderer.setCell(1);
            counters[0] = renderer.getSpan();
            level = 1;
            selectedIndex = 0;
            bs.bottomY = 208;
            bs.pinsSettling = 0;
            bs.velocities[0] *= 2;
            bs.velocities[0] /= 2;
            // The forward speed is halved for the pin phase.
            bs.velocities[1] /= 2;
            // keepMask holds one bit per pin, bit i for pin i+1, and 1023 means all ten are set.
            // Only a full rack gets a random sideways nudge of randomRange(-3, 4) whole units.
            if ((bs.keepMask & 0x3ff) == 1023)
            {
                bs.positions[0] += cMIDlet.randomRange(-3, 4) << 6;
            }
            bs.beginPinPhase();
            needsRedraw = true;
            for (int j1 = 0; j1 < 10; j1++)
            {
                bs.pinCounters[j1] = 0;
            }
            // After 3500 ms of clock time, the pin phase may end even if updateClock has not
            // reported completion.
            deadline2 = clock + 3500L;
            state = 81;
            bs.positions[2] = 0;

        // Pin action. On each redraw the top bar and banner are redrawn, with banner 48 or 54
        // chosen by animStyle.
        case 81:
            if (keyStates[14] < 0 || paused)
            {
                returnState = state;
                state = 86;
                return;
            }
            if (needsRedraw)
            {
                bs.drawTopBar();
                if (animStyle == 0)
                {
                    bs.startAnimation(48, 10, BowlingScreen.bsimgs[14].getHeight() / 2 - 26, 2, 1, 2, 2);
                } else
                {
                    bs.startAnimation(54, 10, BowlingScreen.bsimgs[14].getHeight() / 2 - 26, 2, 1, 2, 2);
                }
                bs.updateAnimation();
            }
            // After a skipped roll by player 1, in mode 1 or in mode 2 with a zero player field,
            // the whole pin simulation is run to its end in this one call.
            if (dragging && currentPlayer == 1 && ((GameScreen.flags & 7) == 1 || (GameScreen.flags & 7) == 2 && ((GameScreen.flags & 0x18) >> 3) == 0))
            {
                boolean flag = false;
                int i2 = 1;

                do
                {
                    actionPressed = true;
                    needsRedraw = true;

                    flag = bs.updateClock(0, true);
                } while (((bs.frameIndex[(0)] >> 8) & 0xff) != 8 || !flag);
                state = 82;
                // Any pin whose state byte in frameIndex is nonzero loses its bit in keepMask; pin
                // i3 maps to bit i3-1, so pin 10 clears 0x200. keepMask == 0 is what state 82
                // treats as a cleared rack.
                for (int i3 = 10; i3 > 0; i3--)
                {
                    if (((bs.frameIndex[i3] >> 8) & 0xff) != 0)
                    {
                        bs.keepMask = bs.keepMask & ~(1 << (i3 - 1));
                    }
                }

            } else
            if (actionPressed)
            {
                needsRedraw = true;
                counters[3]++;
                // counters[3] is reset on reaching 2, so it alternates 1, 0, 1, 0 and updateClock
                // gets those values on alternate frames.
                if (((double)counters[3]) > 1.5D)
                {
                    counters[3] = 0;
                }
                boolean flag1 = bs.updateClock(counters[3], false);
                // The phase ends when frameIndex[0] reports 8 and either the 3500 ms deadline has
                // passed or updateClock returned true. The mask is then reduced the same way as in
                // the skipped path.
                if (((bs.frameIndex[(0)] >> 8) & 0xff) == 8 && (clock > deadline2 || flag1))
                {
                    state = 82;
                    for (int k3 = 10; k3 > 0; k3--)
                    {
                        if (((bs.frameIndex[k3] >> 8) & 0xff) != 0)
                        {
                            bs.keepMask = bs.keepMask & ~(1 << (k3 - 1));
                        }
                    }

                }
            }
            if (needsRedraw)
            {
                // The clip leaves out the top bar drawn by drawTopBar.
                screenGraphics.setClip(0, BowlingScreen.bsimgs[14].getHeight(), 176, 208);

                // When pinsSettling is 1, the black clear is skipped for this one frame and the
                // value moves to 2, so the skip happens once.
                if (bs.pinsSettling == 1)
                {
                    bs.pinsSettling = 2;
                } else
                {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                }
                bs.drawLane(offsetX, offsetY, 1);
                bs.sortDrawOrder(0, 10);
                // selectedIndex steps two frames per redraw and wraps at counters[0], the span
                // read in state 80.
                selectedIndex += 2;
                if (selectedIndex >= counters[0])
                {
                    selectedIndex = 0;
                }
                level = 1;
                bs.drawPinsAndBalls(true, -1, -1);

                renderer.drawFrame(168, 200, sprites[1], 9, 15, 0);
            }
            break;

        // Result of the throw. The branch is chosen by flags & 7: mode 4, mode 3 outside stage 2,
        // or everything else, which goes through bs.recordRoll.
        case 82:
            bs.menuChoice = -1;
            bs.bonusPoints = 0;
            counters[7] = 0;
            counters[8] = 0;
            // In mode 4, any bit left in keepMask is a failure shown with text 218; a cleared rack
            // is a success.
            if ((GameScreen.flags & 7) == 4)
            {
                if (bs.keepMask != 0)
                {
                    cMIDlet.playSound(13, 1, 100, 0);
                    bs.rollType = 0;
                    bs.messageCount = 0;
                    bs.pinsKnocked = 0;
                    if (animStyle == 0)
                    {
                        bs.nextBonus = 48;
                    } else
                    {
                        bs.nextBonus = 54;
                    }
                    bs.animId = 218;
                } else
                {
                    cMIDlet.playSound(12, 1, 100, 0);
                    bs.rollType = 1;
                    bs.pinsKnocked = 10;
                    // l3 picks this stage's slot in stepLevels, 2 + stage*2, so stage 1 uses index
                    // 4. The level earned is 4 + (2 - retries): 6 on the first try, 4 on the
                    // third. Message 227+retries is used only if that level beats the stored one.
                    int l3 = 2 + ((GameScreen.flags & 0xf00) >> 8) * 2;
                    if (4 + (2 - retries) > stepLevels[l3])
                    {
                        bs.messageQueue[0] = 227 + retries;
                    } else
                    {
                        bs.messageQueue[0] = 224 + retries;
                    }
                    bs.messageCount = 0;
                    int i4 = 2 + ((GameScreen.flags & 0xf00) >> 8) * 2;
                    // Points are paid only for levels not earned before, with j4 running from
                    // stepLevels - 3 (at least 0) up to 2 - retries. For example, stored 4, first
                    // try, randomSlot 0 gives j4 1 and 2, so 800 + 1200 = 2000. A stored 6 pays
                    // nothing.
                    for (int j4 = Math.max(0, (stepLevels[i4] - 4) + 1); j4 <= 2 - retries; j4++)
                    {
                        bs.bonusPoints = bs.bonusPoints + difficultyTimes[randomSlot][j4];
                        bs.messageQueue[bs.messageCount++] = 226 - j4;
                    }

                    score += bs.bonusPoints;
                    bs.nextBonus = 18;
                    bs.animId = 222;
                }

            } else
            if ((GameScreen.flags & 7) == 3 && (GameScreen.flags & 0xf00) >> 8 != 2)
            {
                // Mode 3 outside stage 2: pins left standing fail the throw, a cleared rack
                // succeeds.
                if (bs.keepMask != 0)
                {
                    cMIDlet.playSound(13, 1, 100, 0);
                    bs.rollType = 0;
                    bs.messageCount = 0;
                    bs.pinsKnocked = 0;
                    if (animStyle == 0)
                    {
                        bs.nextBonus = 48;
                    } else
                    {
                        bs.nextBonus = 54;
                    }
                    bs.animId = 218;
                } else
                {
                    cMIDlet.playSound(12, 1, 100, 0);
                    bs.rollType = 1;
                    bs.bonusPoints = 0;
                    if ((GameScreen.flags & 0xf00) >> 8 == 0 || (GameScreen.flags & 0xf00) >> 8 == 3)
                    {
                        // In stages 0 and 3, the success message comes from spawnTable. cardTable
                        // gives a record for this column and card field, the record is multiplied
                        // by 6 because records are six entries long, and entry 3 is the text. For
                        // example, stage 0, column 1, card 0 reads record 39, so spawnTable[237].
                        bs.messageQueue[0] = spawnTable[6 * cardTable[(GameScreen.flags & 0xf00) >> 8 != 0 ? 1 : 0][column][(GameScreen.flags & 0xf000) >> 12] + 3];
                        bs.messageCount = 1;
                        bs.nextBonus = 18;
                    } else
                    {
                        bs.messageCount = 0;
                        bs.nextBonus = 18;
                    }
                    bs.animId = 222;
                }

            } else
            {
                // Records the roll for the current player, using the pin mask from before the
                // throw (saved in state 80) and after it.
                bs.recordRoll(currentPlayer, lastRow, bs.ballCount, bs.keepMask);
                if (bs.rollType == 0)
                {
                    cMIDlet.playSound(13, 1, 100, 0);
                } else
                if (bs.rollType == 2)
                {
                    cMIDlet.playSound(12, 1, 100, 0);
                }
                // A negative nextBonus falls back to the animStyle default banner.
                if (bs.nextBonus < 0)
                {
                    if (animStyle == 0)
                    {
                        bs.nextBonus = 48;
                    } else
                    {
                        bs.nextBonus = 54;
                    }
                }

                bs.rollsTaken += bs.messageCount;
                // Money changes here only for player 0, in modes 0 and 1 and in mode 2 with a zero
                // player field.
                if (currentPlayer == 0 && ((GameScreen.flags & 7) == 1 || (GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 2 && ((GameScreen.flags & 0x18) >> 3) == 0))
                {
                    score += bs.bonusPoints;
                    // A non-negative choiceState counts rolls while a choice is active, and
                    // selectedIndex sets its rule. Choice 1 pays on a ten-pin roll. Choice 2 loses
                    // on any roll below ten and pays only on a ten at count 3. Choice 3 or more
                    // pays when keepMask is 0. menuChoice 1 adds and 0 subtracts
                    // optionCosts[min(selectedIndex, 3)]; it stays -1 when undecided.
                    if (bs.choiceState >= 0)
                    {
                        bs.choiceState++;
                        if (bs.selectedIndex == 1)
                        {
                            if (bs.pinsKnocked == 10)
                            {
                                bs.menuChoice = 1;
                            } else
                            {
                                bs.menuChoice = 0;
                            }
                        } else
                        if (bs.selectedIndex == 2)
                        {
                            if (bs.pinsKnocked == 10)
                            {
                                if (bs.choiceState == 3)
                                {
                                    bs.menuChoice = 1;
                                }
                            } else
                            {
                                bs.menuChoice = 0;
                            }
                        } else
                        if (bs.selectedIndex >= 3)
                        {
                            if (bs.keepMask == 0)
                            {
                                bs.menuChoice = 1;
                            } else
                            {
                                bs.menuChoice = 0;
                            }
                        }
                        if (bs.menuChoice == 1)
                        {
                            score += bs.optionCosts[bs.selectedIndex < 3 ? bs.selectedIndex : 3];
                        } else
                        if (bs.menuChoice == 0)
                        {
                            score -= bs.optionCosts[bs.selectedIndex < 3 ? bs.selectedIndex : 3];
                        }
                    }
                }

            }
            // In mode 3 stage 2 with pins left, an odd stageProgress[0] sends play straight back
            // to throwing (state 63) at the same column, skipping the result display. An even
            // value marks the throw as failed.
            if ((GameScreen.flags & 7) == 3 && (GameScreen.flags & 0xf00) >> 8 == 2 && bs.keepMask != 0)
            {
                if ((bs.stageProgress[0] & 1) == 1)
                {
                    lastRow = (byte) bs.stageProgress[0];
                    column = lastRow / 2;
                    state = 63;
                    break;
                }
                bs.rollType = 0;
            }
            // From here counters[5] indexes the message being shown and counters[8] flags that all
            // have been shown.
            counters[5] = 0;
            counters[8] = 0;
            needsRedraw = true;
            bs.setMessageIndex(12, false);
            deadline2 = clock + 1000L;
            // The result stays up at least one second per queued message and never less than two:
            // three messages give 3000 ms.
            endTime = clock + (Math.max(2, bs.messageCount) * 1000);
            state = 83;

            // The hold becomes 10 s in modes 0 and 1 when bs.flags bit 0x4000 is clear and
            // rollsTaken equals this roll's nonzero messageCount. State 83 draws text 180 under
            // the same condition.
            if ((bs.flags & 0x4000) == 0 && bs.rollsTaken == bs.messageCount && bs.rollsTaken > 0 && ((GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 1))
            {
                endTime = clock + 10000L;
            }

        // Result display. animDone is set before pausing so the automatic exit below can still
        // pass after resume.
        case 83:
            if (keyStates[14] < 0 || paused)
            {
                returnState = state;
                state = 86;
                bs.animDone = true;
                
                return;
            }
            // Leaves on a key 5 press, or on its own once the message queue has been shown in
            // full, endTime has passed and the animation is done.
            if (keyStates[5] < 0 || counters[8] == 1 && clock > endTime && bs.animDone)
            {
                if ((GameScreen.flags & 7) == 4)
                {
                    // Mode 4: a success ends the stage. A failure allows retries up to 3, and the
                    // third failure goes to state 84 as a loss.
                    if (bs.pinsKnocked != 0)
                    {
                        state = 84;
                        bs.rollType = 1;
                    } else
                    {
                        retries++;
                        if (retries < 3)
                        {
                            state = 63;
                        } else
                        {
                            state = 84;
                            bs.rollType = 0;
                        }
                    }
                } else
                if ((GameScreen.flags & 7) == 3)
                {
                    // Mode 3: after a success before column 4, one extra 3 s pass shows a card
                    // (counters[7] = 1) before advancing.
                    if (counters[7] == 0 && bs.rollType > 0 && column < 4)
                    {
                        counters[7] = 1;
                        needsRedraw = true;
                        if (animStyle == 0)
                        {
                            bs.nextBonus = 48;
                        } else
                        {
                            bs.nextBonus = 54;
                        }
                        endTime = clock + 3000L;
                    } else
                    {
                        if (bs.rollType == 0)
                        {
                            state = 84;
                            break;
                        }
                        if ((GameScreen.flags & 0xf00) >> 8 != 2)
                        {
                            // stageProgress[0] advances by 2 per column, so column is progress/2:
                            // progress 8 becomes 10, column 5, and the stage ends. Stage 2 does
                            // not advance it here.
                            bs.stageProgress[0] += 2;
                        }
                        lastRow = (byte) bs.stageProgress[0];
                        column = lastRow / 2;
                        if (column == 5)
                        {
                            if ((GameScreen.flags & 0xf00) >> 8 == 2)
                            {
                                // Stage 2 counts as won only if strikeCount[0] is at least 1;
                                // other stages that reach column 5 are won.
                                bs.rollType = bs.strikeCount[0] >= 1 ? 1 : 0;
                            } else
                            {
                                bs.rollType = 1;
                            }
                            state = 84;
                            break;
                        }

                        // Sets up the pins for the new column and returns to throwing.
                        bs.setupPinsForRound((GameScreen.flags & 0xf00) >> 8, column);
                        state = 63;
                    }
                } else
                {
                    // All other modes return to throwing after every roll.
                    state = 63;
                }
            }
            if (needsRedraw)
            {
                // A mode 4 ball that stopped short of 1650 units never reached the pins, so the
                // lane view stays and text 218 is shown in a bar at y 97.
                if ((GameScreen.flags & 7) == 4 && bs.positions[1] < 1650 << 6)
                {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    bs.drawLane(offsetX, offsetY, 1);
                    bs.drawBackground(true);
                    bs.drawPinBars(true);
                    bs.drawScoreHud();
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0x991199);
                    screenGraphics.fillRect(0, 97, 176, 15);
                    bs.drawTextBytes(bs.textPak[218], 2, 2, 88, 104, 17);
                } else
                {
                    // The banner is restarted with the style chosen in state 82 or 83.
                    bs.startAnimation(bs.nextBonus, 10, BowlingScreen.bsimgs[14].getHeight() / 2 - 26, 2, 1, 2, 2);
                    bs.drawTopBar();

                    screenGraphics.setClip(0, BowlingScreen.bsimgs[14].getHeight(), 176, 208 - BowlingScreen.bsimgs[14].getHeight());
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, BowlingScreen.bsimgs[14].getHeight(), 176, 208 - BowlingScreen.bsimgs[14].getHeight());
                    bs.drawLane(offsetX, offsetY, 1);
                    bs.drawPinsAndBalls(true, -1, -1);
                    if (bs.animId >= 0 && counters[7] == 0)
                    {
                        screenGraphics.setColor(0x991199);
                        screenGraphics.fillRect(0, 97, 176, 15);
                        // The pin count is appended to the banner only outside modes 3 and 4, when
                        // fewer than ten pins fell, and for banners other than 218 to 221 and 223.
                        if ((bs.animId != 218 && bs.animId != 221 && bs.animId != 220 && bs.animId != 219 && bs.animId != 223)
                                && (GameScreen.flags & 7) != 3 && (GameScreen.flags & 7) != 4 && (bs.pinsKnocked != 10))
                        {
                            bs.batchText(new String(bs.textPak[bs.animId]) + " +" + bs.pinsKnocked, 2, 2, 88, 104, 17);
                        } else
                        {
                            bs.drawTextBytes(bs.textPak[bs.animId], 2, 2, 88, 104, 17);
                        }
                    } else
                    if (bs.pinsKnocked > 0 && ((GameScreen.flags & 7) != 3 || bs.rollType < 1))
                    {
                        // With no banner, a plain "+n" bar is drawn when pins fell, except after a
                        // successful mode 3 roll.
                        screenGraphics.setColor(0x991199);
                        screenGraphics.fillRect(0, 97, 176, 15);

                        bs.batchText("+" + bs.pinsKnocked, 2, 2, 88, 104, 17);
                    }
                    // Once counters[7] is set after a mode 3 success, the card is drawn. In stage
                    // 2 its variant depends on strikeCount[0] and on whether column is 3. In
                    // stages 0 and 3 it comes from entries 3 and 5 of the spawnTable record. In
                    // other stages the variant is random on each redraw.
                    if ((GameScreen.flags & 7) == 3 && counters[7] > 0 && bs.rollType >= 1)
                    {
                        screenGraphics.setClip(0, 0, 176, 208);

                        int j3 = 0;
                        if ((GameScreen.flags & 0xf00) >> 8 != 0 && (GameScreen.flags & 0xf00) >> 8 != 3)
                        {
                            if ((GameScreen.flags & 0xf00) >> 8 == 2)
                            {
                                if (column == 3)
                                {
                                    j3 = bs.strikeCount[0] != 0 ? 3 : 2;
                                } else
                                {
                                    j3 = bs.strikeCount[0] > 0 ? 1 : 0;
                                }
                            } else
                            {
                                j3 = cMIDlet.randomRange(0, 2);
                            }
                            bs.drawMenuItem((GameScreen.flags & 0xf00) >> 8, -1, j3, false);
                        } else
                        {
                            int k3 = 6 * cardTable[(GameScreen.flags & 0xf00) >> 8 != 0 ? 1 : 0][column][(GameScreen.flags & 0xf000) >> 12];
                            j3 = spawnTable[k3 + 5] != 4 ? 1 : 0;
                            bs.drawMenuItem((GameScreen.flags & 0xf00) >> 8, spawnTable[k3 + 3], j3, false);
                        }
                    } else
                    if ((bs.flags & 0x4000) == 0 && bs.rollsTaken == bs.messageCount && bs.rollsTaken > 0 && ((GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 1))
                    {
                        bs.drawTextIndex(180, 1, 6, true);
                    }
                    renderer.drawFrame(168, 200, sprites[1], 9, 15, 0);
                }
            }
            // The banner animation advances only on action ticks while allowSkip is set, and never
            // in the mode 4 short-ball view.
            if (actionPressed & allowSkip)
            {
                if (!((GameScreen.flags & 7) == 4 && bs.positions[1] < 1650 << 6))
                {
                    bs.updateAnimation();
                }
            }
            
            if (bs.messageCount != 0)
            {
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 168, 176, 23);
                // blinking text
                int k4 = (bonus & 4) == 0 ? 1 : 0;

                // counters[5] picks which queued message is drawn; k4 switches the text style
                // every four counts of bonus.
                bs.drawTextBytes(bs.textPak[bs.messageQueue[counters[5]]], 0, k4, 88, 178, 3);

                // step through the queued messages once a second
                if (bs.messageCount > 1)
                {
                    // When the last message has had its second, the index wraps to 0 and
                    // counters[8] marks the queue complete. State 83 needs this before it can
                    // leave on its own.
                    if (clock > deadline2)
                    {
                        counters[5]++;
                        if (counters[5] >= bs.messageCount)
                        {
                            counters[5] = 0;
                            counters[8] = 1;
                        }
                        deadline2 = clock + 1000L;
                        bs.drawTextBytes(bs.textPak[230], 0, k4, 88, 178, 3);
                    }
                } else
                {
                    counters[8] = 1;
                }

                // The bonus amount, framed by two sprite frames, appears only for player 0 in the
                // modes that credit money.
                if (bs.bonusPoints > 0 && currentPlayer == 0 && ((GameScreen.flags & 7) == 1 || (GameScreen.flags & 7) == 4 || (GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 2 && ((GameScreen.flags & 0x18) >> 3) == 0))
                {
                    renderer.drawFrame(4, 179, sprites[1], 9, 21, 0);
                    renderer.drawFrame(156, 179, sprites[1], 9, 21, 0);
                    bs.batchText("$" + bs.bonusPoints, 0, k4, 88, 188, 3);
                }
            } else
            {
                // With no messages queued there is nothing to wait for.
                counters[8] = 1;
            }
            break;

        // Game-over bookkeeping, done once before the result pages. Sets the overview camera, then
        // by mode awards progress, settles any pending choice, records high scores, adds score to
        // money and saves.
        case 84:
            {
            counters[3] = 10;
            counters[4] = 0;
            screenGraphics.setClip(0, 0, 176, 208);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 0, 176, 208);
            bs.setPerspective(0);
            offsetX = 0;
            offsetY = 0;
            bs.bottomY = 198;
            bs.scrollX = 0;
            bs.scrollSpeed = -10;
            
            if ((GameScreen.flags & 7) == 1)
            {
                if (bs.rollType == 1)
                {
                    // Mode 1 win: opponent slot j5 maps to stepLevels index 1 for slots 0 and 1,
                    // else 2*j5 - 1, so slot 3 gives 5. A first win pays rewards[j5 - 1]
                    // (rewards[0] for slot 0) and clears counters[8]; a repeat win sets it to 1.
                    int j5 = playerSlots[1];
                    int i1j = 0;
                    if (j5 >= 2)
                    {
                        i1j = 2 + ((j5 - 1) * 2) - 1;
                    } else
                    {
                        i1j = 1;
                    }
                    if (stepLevels[i1j] < 4)
                    {
                        int iTemp = playerSlots[1] > 0 ? j5 - 1 : 0;
                        score += bs.rewards[iTemp];
                        counters[8] = 0;
                    } else
                    {
                        counters[8] = 1;
                    }
                    // The beaten entry becomes 4. The next entry is raised to at least 2, and the
                    // one after set to 1 if below 2; the bounds checks keep both indices at 9 or
                    // less.
                    stepLevels[i1j] = 4;
                    if (i1j < 9)
                    {
                        if (stepLevels[i1j + 1] < 2)
                        {
                            stepLevels[i1j + 1] = 2;
                        }
                        if (i1j < 8 && stepLevels[i1j + 2] < 2)
                        {
                            stepLevels[i1j + 2] = 1;
                        }
                    }
                    cMIDlet.playSound(3, 1, 100, 0);
                }
            } else
            if ((GameScreen.flags & 7) == 3)
            {
                // Mode 3, final column won. bs.flags holds two bits per stage at position stage*2,
                // so stage 1 uses mask 0xC. Only while that pair is not fully set are images 7 and
                // 8 reloaded through getSlot.
                if ((column == 5) && (bs.rollType == 1) && ((bs.flags & (0x3 << (int)(((GameScreen.flags & 0xf00) >> 8)*2))) != 
                   (0x3 << (((GameScreen.flags & 0xf00) >> 8)*2))))
                {
                    BowlingScreen.bsimgs[7] = null;
                    // A negative getSlot result returns without changing state, so the next call
                    // runs state 84 again from the top.
                    if (cMIDlet.getSlot(packNames[0], 7, 4 - ((GameScreen.flags & 0xf00) >> 8)) >= 0)
                    {
                        BowlingScreen.bsimgs[8] = null;
                        if (cMIDlet.getSlot(packNames[0], 8, 6 + ((GameScreen.flags & 0xf00) >> 8)) >= 0)
                        {
                            if (((GameScreen.flags & 0xf00) >> 8) > 0)
                            {
                                // For stages above 0, itemStates entries 4 - stage and 6 + stage
                                // are set to 1.
                                itemStates[4 - ((GameScreen.flags & 0xf00) >> 8)] = 1;
                                itemStates[6 + ((GameScreen.flags & 0xf00) >> 8)] = 1;
                            }
                            // The stage's pair of bits ends up set, so the test above fails on any
                            // later win of this stage.
                            bs.flags &= ~(0x3 << (((GameScreen.flags & 0xf00) >> 8) * 2));
                            bs.flags |= (0x3 << (((GameScreen.flags & 0xf00) >> 8) * 2));
    
                            counters[8] = 0;
                            System.gc();
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else 
                {
                    counters[8] = 1;
                }
                if(bs.rollType == 1) {
                    cMIDlet.playSound(6, 1, 100, 0);
                } else {
                    cMIDlet.playSound(5, 1, 100, 0);
                }
            } else
            if ((GameScreen.flags & 7) == 2 && ((GameScreen.flags & 0x18) >> 3) == 0)
            {
                if(bs.rollType == 1) {
                    cMIDlet.playSound(3, 1, 100, 0);
                } else {
                    cMIDlet.playSound(5,1,100,0);
                }

                // Mode 2 with a zero player field: counters[6] is the winner index (0 when
                // rollType is 1). counters[7] is 2 for equal scores unless autoFire is set,
                // otherwise 1.
                counters[6] = bs.rollType == 1 ? 0 : 1;
                if (bs.frameScore[0] == bs.frameScore[1] && !autoFire)
                {
                    counters[7] = 2;
                } else
                {
                    counters[7] = 1;
                }
            } else
            if ((GameScreen.flags & 7) == 4)
            {
                // Mode 4 keeps the best level per stage at index 2 + stage*2; counters[8] is 0
                // only when this run improved it.
                int bg = 2 + ((GameScreen.flags & 0xf00) >> 8) * 2;

                if(bs.rollType == 1) {
                    if ((4 + (2 - retries)) > stepLevels[bg])
                    {
                        stepLevels[bg] = (byte)(4 + (2 - retries));
                        counters[8] = 0;
                    } else {
                        counters[8] = 1;
                    }
                    cMIDlet.playSound(6, 1, 100, 0);
                } else {
                    cMIDlet.playSound(5, 1, 100, 0);
                }

                bs.saveOrLoad(true);
            } else
            if ((GameScreen.flags & 7) == 2)
            {
                cMIDlet.playSound(2, 1, 100, 0); 
                counters[6] = 0;
                // Mode 2 with more players: counters[6] becomes the first player with the top
                // score, since only a strictly greater score replaces it, and counters[7] counts
                // players sharing that score. Scores 120, 150, 150 give 1 and 2.
                int i1 = (GameScreen.flags & 0x18) >> 3;
                for (int k1 = 1; k1 <= i1; k1++)
                {
                    if (bs.frameScore[k1] > bs.frameScore[counters[6]])
                    {
                        counters[6] = k1;
                    }
                }
                counters[7] = 0;
                for (int i2 = 0; i2 <= i1; i2++)
                {
                    if (bs.frameScore[i2] == bs.frameScore[counters[6]])
                    {
                        counters[7]++;
                    }
                }
            }
            
            // With bs.inTargetZone set, optionCosts[0] is settled: player 0 loses it unless their
            // score beats player 1's or autoFire is set.
            if (bs.inTargetZone)
            {
                if (bs.frameScore[0] <= bs.frameScore[1] && !autoFire)
                {
                    score -= bs.optionCosts[0];
                    bs.menuChoice = 0;
                } else
                {
                    score += bs.optionCosts[0];
                    bs.menuChoice = 1;
                }
                bs.selectedIndex = 0;
            }
            if ((GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 1 || (GameScreen.flags & 7) == 2)
            {
                // enter each player's score into the high score table
                for (int l2 = 0; l2 <= (GameScreen.flags & 0x18) >> 3; l2++)
                {
                    int l5 = 0;
                    // highScores2 stays sorted high to low. l5 is the first slot whose score is
                    // not above the new one, so a tie lands above the older entry, the rest shift
                    // down and the tenth drops. With 200, 180, 150 and a new 180, l5 is 1.
                    while (l5 < 10 && highScores2[l5] > bs.frameScore[l2])
                    {
                        l5++;
                    }
                    if (l5 < 10)
                    {
                        for (int j6 = 9; j6 > l5; j6--)
                        {
                            highScores2[j6] = highScores2[j6 - 1];
                            highNames[j6] = highNames[j6 - 1];
                        }

                        highScores2[l5] = bs.frameScore[l2];
                        if (playerNames[l2] == null)
                        {
                            highNames[l5] = new String(bs.textPak[158 + playerSlots[l2]]);
                        } else
                        {
                            highNames[l5] = playerNames[l2];
                        }
                    }
                }

            }
            // score, as changed by the bonus and choice steps above, is added to money before
            // saving.
            money += score;
            countActiveFlags();
            bs.saveOrLoad(true);
            // Result-page counters are reset; there is no break, so the first page draws in this
            // call.
            counters[1] = 0;
            counters[5] = 0;
            counters[2] = 0;
            bs.frameCount = 0;
            bs.setMessageIndex(12, false);
            state = 85;
            needsRedraw = true;
            }

        // Result pages, one per mode, all closing with the footer bar and sprite drawn at the end.
        case 85:
            if (keyStates[14] < 0 || paused)
            {
                returnState = state;
                state = 86;
                return;
            }
            if (needsRedraw || actionPressed & allowSkip)
            {
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                bs.drawLane(offsetX, offsetY, 1);
                bs.drawBackground(true);
            }
            // Mode 3 after the final column was won: key 5 frees image 8 and leaves through state
            // 56 with returnState 43. Otherwise text 131 or the results overlay is drawn, animated
            // by counters[1].
            if ((GameScreen.flags & 7) == 3)
            {
                if (column == 5 && bs.rollType == 1)
                {
                    if (keyStates[5] < 0)
                    {
                        BowlingScreen.bsimgs[8] = null;
                        System.gc();
                        state = 56;
                        returnState = 43;
                        break;
                    } else
                    if ((GameScreen.flags & 0xf00) >> 8 > 0 && counters[8] == 1)
                    {
                        bs.drawTextIndex(131, 1, 6, true);
                    } else
                    {
                        bs.drawResultsOverlay((GameScreen.flags & 0xf00) >> 8, counters[1]);
                    }
                } else  {
                    // Otherwise the bonus panel offers two choices in bs.frameCount, toggled by
                    // keys 1 and 2. Choice 0 restarts the stage from column 0; choice 1 leaves.
                    bs.drawBonusPanel((GameScreen.flags & 0xf00) >> 8, bs.frameCount, counters[1]);
                    if(keyStates[5] < 0) {
                        if(bs.frameCount == 0) {
                            currentPlayer = 0;
                            bs.setupPinsForRound((GameScreen.flags & 0xf00) >> 8, 0);
                            column = 0;
                            lastRow = 0;
                            bs.stageProgress[0] = 0;
                            state = 63;
                        } else {
                            state = 56;
                            returnState = 43;
                        }
                        break;
                    } else
                    if (keyStates[1] < 0)
                    {
                        if(bs.frameCount ==0) {
                            bs.frameCount = 1;
                        } else {
                            bs.frameCount = 0;
                        }
                    } else
                    if (keyStates[2] < 0)
                    {
                        if(bs.frameCount ==0) {
                            bs.frameCount = 1;
                        } else {
                            bs.frameCount = 0;
                        }
                    }
                }
            } else
            if ((GameScreen.flags & 7) == 4)
            {
                // Mode 4 text: a new best shows 89 + (2 - retries), so 91 on a first try; a repeat
                // shows 88; a loss shows 92.
                if (bs.rollType == 1)
                {
                    if (counters[8] == 0)
                    {
                        bs.drawTextIndex(89 + (2 - retries), 1, 6, true);
                    } else
                    {
                        bs.drawTextIndex(88, 1, 6, true);
                    }
                } else
                {
                    bs.drawTextIndex(92, 1, 6, true);
                }
                if (keyStates[5] < 0)
                {
                    returnState = 49;
                    state = 56;
                    break;
                }
            } else
            if ((GameScreen.flags & 7) == 0)
            {
                // Mode 0: counters[1] is the score sheet page. counters[5] remembers the page last
                // drawn, so drawScoreSheet gets true only on a page change. Key 5 asks frameLimit
                // for the next page, and -1 leaves to state 56.
                if (counters[5] != counters[1])
                {
                    bs.drawScoreSheet(counters[1], true);
                    counters[5] = counters[1];
                } else
                {
                    bs.drawScoreSheet(counters[1], false);
                }

                if (keyStates[5] < 0)
                {
                    counters[1] = bs.frameLimit(counters[1]);
                    if (counters[1] == -1)
                    {
                        returnState = 13;
                        state = 56;
                    }
                    break;
                }
            } else
            if ((GameScreen.flags & 7) == 1)
            {
                // Mode 1: the result text is 76 + opponent slot on a win and 82 + slot on a loss.
                // It is followed by the reward line for a first win and both scores in a bar at y
                // 156.
                int sn = -1;
                if (bs.rollType == 1)
                {
                    sn = 76 + playerSlots[1];
                } else
                {
                    sn = 82 + playerSlots[1];
                }

                bs.drawTextIndex(sn, 1, playerSlots[1], false);
                if (bs.rollType == 1 && counters[8] == 0)
                {
                    bs.drawTextBytes(bs.textPak[253], 1, 1, 87, 155, 40);
                    int i1 = playerSlots[1] > 0 ? playerSlots[1] - 1 : 0;
                    bs.batchText(" $" + bs.rewards[i1], 1, 1, 89, 155, 36);
                }
                screenGraphics.setColor(0xfe21e2);
                screenGraphics.fillRect(0, 156, 176, 10);
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawLine(0, 166, 176, 166);
                if (playerNames[0] != null && playerNames[0] != "UNASSIGNED")
                {
                    bs.batchText(playerNames[0], 1, 0, 54, 157, 24);
                } else
                {
                    bs.drawTextBytes(bs.textPak[158 + playerSlots[0]], 1, 0, 54, 157, 24);
                }
                // Scores are cast to short before printing.
                bs.batchText(" " + (short)(bs.frameScore[0]), 1, 1, 56, 157, 20);

                bs.drawTextBytes(bs.textPak[158 + playerSlots[1]], 1, 0, 139, 157, 24);
                bs.batchText(" " + (short)(bs.frameScore[1]), 1, 1, 141, 157, 20);
                if (keyStates[5] < 0)
                {
                    returnState = 49;
                    state = 56;
                    break;
                }
            } else
            if ((GameScreen.flags & 7) == 2)
            {
                // Mode 2, first page. counters[7] 1 names the winner, max(1, player field) + 1
                // draws text 157, and other tie counts draw 155 + counters[7] - 2. Key 5 moves on
                // to the scoreboard.
                if (counters[2] == 0)
                {
                    if (bs.inTargetZone)
                    {
                        bs.drawPayoutScreen();
                    } else
                    if (counters[7] == 1)
                    {
                        if ((GameScreen.flags & 0x18) >> 3 == 0 && counters[6] == 1)
                        {
                            bs.drawCenteredText((new String(bs.textPak[158 + playerSlots[counters[6]]])) + " " + new String(bs.textPak[154]), 0, playerSlots[counters[6]], false);
                        } else
                        {
                            bs.drawCenteredText(playerNames[counters[6]] + " " + new String(bs.textPak[154]), 0, playerSlots[counters[6]], false);
                        }
                    } else
                    if (counters[7] == Math.max(1, (GameScreen.flags & 0x18) >> 3) + 1)
                    {
                        bs.drawDialog(bs.textPak[157], 0, 6, false);
                    } else
                    {
                        bs.drawDialog(bs.textPak[155 + counters[7] - 2], 0, 6, false);
                    }

                    if (keyStates[5] < 0)
                    {
                        counters[2]++;
                        break;
                    }
                } else
                {
                    // The scoreboard shows two players at y 44 and 104. Keys 3 and 4 move
                    // counters[3] within 0 to 5; keys 1 and 2 page counters[4], keeping
                    // counters[4] + 1 below the player field.
                    bs.drawScoreboardPanel(counters[4], 44, counters[3], true, false);
                    bs.drawScoreboardPanel(counters[4] + 1, 104, counters[3], false, true);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 103, 176, 2);
                    if (keyStates[5] < 0)
                    {
                        returnState = 13;
                        state = 56;
                        break;
                    } else
                    if (keyStates[3] > 0)
                    {
                        if (counters[3] > 0)
                        {
                            counters[3]--;
                        }
                    } else
                    if (keyStates[4] > 0)
                    {
                        if (counters[3] < 5)
                        {
                            counters[3]++;
                        }
                    } else
                    if (keyStates[1] < 0)
                    {
                        if (counters[4] > 0)
                        {
                            counters[4]--;
                        }
                    } else
                    if (keyStates[2] < 0 && counters[4] + 1 < (GameScreen.flags & 0x18) >> 3)
                    {
                        counters[4]++;
                    }
                }
            }
            screenGraphics.setClip(0, 0, 176, 208);
            bs.drawBar(0, 200, 176, 8, 20);
            renderer.drawFrame(168, 189, sprites[1], 9, 15, 0);
            // Every branch above that reacts to key 5 breaks first, so this catch-all applies only
            // when none of them did.
            if (keyStates[5] < 0)
            {
                returnState = 13;
                state = 56;
            }
            // counters[1] advances on action ticks; the result drawing calls above receive it.
            if (actionPressed & allowSkip)
            {
                counters[1]++;
            }
            break;
        // Pause menu setup. counters[18] starts at 104, half the screen height, for the opening
        // animation. The shown message is saved in lastKey and keys unless one is already saved
        // and none is active; case 88 restores it on resume.
        case 86:
            counters[18] = 104;
            bs.frameCount = 0;
            if (lastKey == -1 || bs.textIndex != -1)
            {
                lastKey = bs.textIndex;
                keys = bs.textShown;
            }
            bs.setMessageIndex(-1, false);
            clearKeys();
            state = 87;
            needsRedraw = true;

        // Menu navigation over rows 0 to 6 held in bs.frameCount, wrapping both ways. Row 4 is
        // skipped outside modes 0, 1 and 2.
        case 87:
            {
            if (paused) {
                bs.frameCount = 0;
            }
            if (keyStates[1] < 0)
            {
                bs.frameCount--;
                if (bs.frameCount < 0)
                {
                    bs.frameCount = 6;
                }
                // item 4 is only shown in modes 0, 1 and 2
                if (bs.frameCount == 4 && (GameScreen.flags & 7) != 0 && (GameScreen.flags & 7) != 1 && (GameScreen.flags & 7) != 2)
                {
                    bs.frameCount--;
                }
                needsRedraw = true;
            } else
            if (keyStates[2] < 0)
            {
                bs.frameCount++;
                if (bs.frameCount >= 7)
                {
                    bs.frameCount = 0;
                }
                if (bs.frameCount == 4 && (GameScreen.flags & 7) != 0 && (GameScreen.flags & 7) != 1 && (GameScreen.flags & 7) != 2)
                {
                    bs.frameCount++;
                }
                needsRedraw = true;
                
            } else
            if (keyStates[5] >= 0 && keyStates[14] >= 0)
            {
                // While neither key 5 nor key 14 is pressed, key 13 resumes by going to state 88
                // with row 0, and keys 3 and 4 adjust the volume or sound rows.
                if (keyStates[13] < 0)
                {
                    bs.frameCount = 0;
                    state = 88;
                    break;
                } else
                {

                    if (bs.frameCount == 1)
                    {
                        // Volume moves in steps of 33 across 0, 33, 66, 99 and wraps both ways: 0
                        // minus 33 gives 99, and 99 plus 33 gives 0 and stops playback.
                        // soundEnabled follows whether the volume is nonzero.
                        if (keyStates[3] < 0)
                        {
                            cMIDlet.volume -= 33;
                            if (cMIDlet.volume < 0)
                            {
                                cMIDlet.volume = 99;
                            }
                            cMIDlet.setVolume(cMIDlet.volume);
                            if (cMIDlet.volume == 0)
                            {
                                cMIDlet.stopPlayback();
                            }
                            cMIDlet.soundEnabled = cMIDlet.volume != 0;
                            needsRedraw = true;
                        } else
                        if (keyStates[4] < 0)
                        {
                            cMIDlet.volume += 33;
                            if (cMIDlet.volume > 99)
                            {
                                cMIDlet.volume = 0;
                                cMIDlet.stopPlayback();
                            }
                            cMIDlet.setVolume(cMIDlet.volume);
                            cMIDlet.soundEnabled = cMIDlet.volume != 0;
                            needsRedraw = true;
                        }
                    } else
                    if (bs.frameCount == 2)
                    {
                        if (keyStates[3] < 0 || keyStates[4] < 0)
                        {
                            // Toggles soundEnabled and gives a short vibration as feedback.
                            soundEnabled = !soundEnabled;
                            vibrate2(2, 200);
                            needsRedraw = true;
                        }
                    }
                }
            } else
            {
                // Key 5 or 14 activates the selected row. Row 1 steps the volume up and row 2
                // toggles sound; every other row goes to state 88, which acts on the same row
                // number.
                switch (bs.frameCount)
                {
                case 1:
                    cMIDlet.volume += 33;
                    if (cMIDlet.volume > 99)
                    {
                        cMIDlet.volume = 0;
                        cMIDlet.stopPlayback();
                    }
                    cMIDlet.setVolume(cMIDlet.volume);
                    if (cMIDlet.volume == 0)
                    {
                        cMIDlet.soundEnabled = false;
                    }
                    needsRedraw = true;
                    break;

                case 2:
                    soundEnabled = !soundEnabled;
                    vibrate2(2, 200);
                    needsRedraw = true;
                    break;

                case 4:
                    state = 88;
                    break;

                case 5:
                case 3:
                default:
                    state = 88;
                    break;
                }
            }
            // The panel opens from the centre. counters[18] drops by 10 per frame from 104 to -6,
            // then is set to 0, and the cleared band covers rows counters[18] to 207 -
            // counters[18]; at 64 that is rows 64 to 143.
            if (counters[18] > 0)
            {
                counters[18] -= 10;
                needsRedraw = true;
            } else
            if (counters[18] < 0)
            {
                counters[18] = 0;
                needsRedraw = true;
            }
            screenGraphics.setClip(0, counters[18], 176, (104 - counters[18]) * 2);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, counters[18], 176, (104 - counters[18]) * 2);
            bs.drawScoreHud();
            screenGraphics.setClip(0, 0, 176, 208);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 198, 176, 10);

            // Money is shown in the bottom strip cleared just above.
            bs.batchText(new String(bs.textPak[32]) + money, 1, 1, 88, 198, 33);
            bs.drawFooter(3);

            screenGraphics.setClip(20, 54, 137, 101);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(20, 54, 136, 100);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawRect(20, 54, 136, 100);
            // the selection bar pulses through the colour table and back
            if (bs.animTick < 6)
            {
                screenGraphics.setColor(bs.colorTable[bs.animTick]);
            } else
            {
                screenGraphics.setColor(bs.colorTable[11 - bs.animTick]);
            }

            // Rows are 12 pixels apart from y 68; when row 4 is hidden, rows 5 and 6 are drawn one
            // line higher.
            if (bs.frameCount > 4 && (GameScreen.flags & 7) != 0 && (GameScreen.flags & 7) != 1 && (GameScreen.flags & 7) != 2)
            {
                screenGraphics.fillRect(21, 68 + (bs.frameCount - 1) * 12, 135, 4);
            } else
            {
                screenGraphics.fillRect(21, 68 + bs.frameCount * 12, 135, 4);
            }

            bs.drawTextBytes(bs.textPak[21], 0, 0, 88, 68, 17);

            // The volume label is textPak[28 + volume/33], so 0, 33, 66, 99 pick labels 28 to 31.
            bs.batchText(new String(bs.textPak[22]) + " " + new String(bs.textPak[28 + cMIDlet.volume / 33]), 0, 0, 88, 80, 17);

            bs.batchText(new String(bs.textPak[23]) + " " + new String(bs.textPak[soundEnabled ? 6 : 7]), 0, 0, 88, 92, 17);

            for (int i2 = 3; i2 < 7; i2++)
            {
                if (i2 < 4 || (GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 1 || (GameScreen.flags & 7) == 2)
                {
                    bs.drawTextBytes(bs.textPak[21 + i2], 0, 0, 88, 68 + i2 * 12, 17);
                } else
                if (i2 + 1 < 7)
                {
                    bs.drawTextBytes(bs.textPak[21 + (i2 + 1)], 0, 0, 88, 68 + i2 * 12, 17);
                }
            }
            // On action ticks animTick advances modulo 12, and only the selection bar and its
            // label are redrawn. Ticks 0 to 5 step up the colour table and 6 to 11 step back down
            // through 5 to 0.
            if (actionPressed)
            {
                bs.animTick++;

                bs.animTick %= 12;

                if (bs.animTick < 6)
                {
                    screenGraphics.setColor(bs.colorTable[bs.animTick]);
                } else
                {
                    screenGraphics.setColor(bs.colorTable[11 - bs.animTick]);
                }
                if (bs.frameCount > 4 && (GameScreen.flags & 7) != 0 && (GameScreen.flags & 7) != 1 && (GameScreen.flags & 7) != 2)
                {
                    screenGraphics.fillRect(21, 68 + (bs.frameCount - 1) * 12, 135, 4);
                } else
                {
                    screenGraphics.fillRect(21, 68 + bs.frameCount * 12, 135, 4);
                }
                if (bs.frameCount > 2)
                {
                    if (bs.frameCount > 4 && (GameScreen.flags & 7) != 0 && (GameScreen.flags & 7) != 1 && (GameScreen.flags & 7) != 2)
                    {
                        bs.drawTextBytes(bs.textPak[21 + bs.frameCount], 0, 0, 88, 68 + (bs.frameCount - 1) * 12, 17);
                    } else
                    {
                        bs.drawTextBytes(bs.textPak[21 + bs.frameCount], 0, 0, 88, 68 + bs.frameCount * 12, 17);
                    }
                } else
                if (bs.frameCount == 1)
                {
                    bs.batchText(new String(bs.textPak[22]) + " " + new String(bs.textPak[28 + cMIDlet.volume / 33]), 0, 0, 88, 80, 17);
                } else
                if (bs.frameCount == 2)
                {
                    bs.batchText(new String(bs.textPak[23]) + " " + new String(bs.textPak[soundEnabled ? 6 : 7]), 0, 0, 88, 92, 17);
                } else
                {
                    bs.drawTextBytes(bs.textPak[21], 0, 0, 88, 68, 17);
                }
            }
            break;
            }

        // Help screen: the text is drawn once on entry, and key 5 or 13 returns to the menu.
        case 91:
            state = 92;
            bs.setMessageIndex(-1, false);
            needsRedraw = true;

        case 92:
            if (keyStates[5] < 0 || keyStates[13] < 0)
            {
                state = 86;
                bs.setMessageIndex(-1, false);
                break;
            }
            if (needsRedraw)
            {
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                bs.drawScoreHud();

                screenGraphics.setClip(0, 0, 176, 208);
                bs.drawFooter(1);
                screenGraphics.setClip(20, 54, 137, 101);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(20, 54, 136, 100);
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawRect(20, 54, 136, 100);
                // Long entries are wrapped to widths of 130 and 136 pixels before drawing.
                bs.batchText(bs.wrapText(bs.textPak[169], 1, 130, 100), 1, 0, 88, 68, 17);
                bs.drawTextBytes(bs.textPak[170], 1, 0, 88, 92, 17);
                bs.drawTextBytes(bs.textPak[174], 1, 0, 88, 104, 17);
                bs.drawTextBytes(bs.textPak[175], 1, 0, 88, 116, 17);
                bs.batchText(bs.wrapText(bs.textPak[176], 1, 136, 100), 1, 0, 88, 128, 17);
                screenGraphics.setClip(0, 0, 176, 208);
                bs.drawTextBytes(bs.textPak[12], 1, 0, 88, 202, 17);
            }
            break;

        // Acts on the chosen menu row: 0 resumes returnState and restores the saved message, 3
        // opens help, 4 the scoreboard viewer, and 5 and 6 leave to states 28 and 30. Progress is
        // saved, and needsRedraw stays true so the next state repaints fully.
        case 88:
            {
            switch (bs.frameCount)
            {
            case 0:
                state = returnState;
                bs.setMessageIndex(lastKey, keys);
                lastKey = -1;
                // On resume bs.frameCount becomes 1 for states before 85 and 0 for the result
                // pages.
                if (state < 85)
                {
                    bs.frameCount = 1;
                } else
                {
                    bs.frameCount = 0; 
                }
                break;
            case 3:
                state = 91;
                break;
            case 4:
                state = 89;
                break;
            case 5:
                state = 28;
                break;
            case 6:
                state = 30;
                break;
            default:
                break;
            }
            bs.saveOrLoad(true);
            needsRedraw = true;
            return;
            }
        // Scoreboard viewer. counters[15] is the first column shown, starting two before the
        // current column, and counters[16] is the player shown.
        case 89:
            counters[15] = Math.max(column - 2, 0);
            counters[16] = currentPlayer;
            needsRedraw = true;
            state = 90;

        case 90:
            if (keyStates[5] < 0)
            {
                bs.setMessageIndex(-1, false);
                state = 86;
                break;
            } else
            {
                // Keys 3 and 4 act on a fresh press (a negative value above -10) or, after being
                // held past 10, on every frame, which gives auto-repeat; keyHistory marks the
                // hold. counters[15] stays within 0 to 5.
                if (keyStates[3] > 10 || keyStates[3] < 0 && keyStates[3] > -10)
                {
                    if (keyStates[3] > 0)
                    {
                        keyHistory[3] = 1;
                    }
                    if (counters[15] > 0)
                    {
                        counters[15]--;
                    }
                    needsRedraw = true;
                } else
                if (keyStates[4] > 10 || keyStates[4] < 0 && keyStates[4] > -10)
                {
                    if (keyStates[4] > 0)
                    {
                        keyHistory[4] = 1;
                    }
                    if (counters[15] < 5)
                    {
                        counters[15]++;
                    }
                    needsRedraw = true;
                } else
                if (keyStates[1] < 0)
                {
                    if (counters[16] > 0)
                    {
                        counters[16]--;
                        needsRedraw = true;
                    }

                } else
                if (keyStates[2] < 0 && (counters[16] < (GameScreen.flags & 0x18) >> 3 || (GameScreen.flags & 7) == 2 && ((GameScreen.flags & 0x18) >> 3) == 0 && counters[16] < 1))
                {
                    // Key 2 pages up to the player field, or up to player 1 in mode 2 with a zero
                    // player field.
                    counters[16]++;
                    needsRedraw = true;
                }
            }
            if (needsRedraw)
            {
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                bs.drawScoreHud();

                bs.drawScoreboardPanel(counters[16], 74, counters[15], true, true);
                screenGraphics.setClip(0, 0, 176, 208);
                bs.drawTextBytes(bs.textPak[12], 1, 0, 88, 202, 17);
            }
            break;
        default:
            break;
        }
        // Cleared after every break path; the early returns keep the flag as it was.
        needsRedraw = false;
    }

    /**
     * Packed settings: bits 0 to 2 the mode, bits 3 to 4 the highest player index, bits 8 to 11
     * the stage, and bits 12 to 15 the card index used with cardTable.
     */
    static int flags = 0;
    static String playerNames[];
    static int playerSlots[];
    /**
     * Indexes playerNames, playerSlots and bs.frameScore; only player 0's rolls change money.
     */
    static int currentPlayer;
    /**
     * Position within a mode 3 stage, kept as stageProgress[0]/2; 5 means the stage is over.
     */
    static int column;
    static byte lastRow;
    static int levelValues[];
    /**
     * Mode 4 bonus points: the row is randomSlot and the column is the level index j4, from 0 to
     * 2.
     */
    int difficultyTimes[][] = {
        {
            500, 800, 1200
        }, {
            750, 1250, 1500
        }, {
            1000, 1500, 2000
        }, {
            1250, 1750, 2500
        }
    };

    /**
     * Indexed [stage != 0][column][card field]; each value is a record number in spawnTable, whose
     * records are six entries long. Inner rows hold two to four values, so the card field must
     * stay below the row length for the column.
     */
    static int cardTable[][][] = {
        {
            {
                49, 45, 46
            }, {
                39, 40, 41
            }, {
                75, 76
            }, {
                2, 3, 4, 5
            }, {
                22, 23, 24
            }
        }, {
            {
                0, 1
            }, {
                77, 78
            }, {
                11, 13
            }, {
                58, 62
            }, {
                50, 51
            }
        }
    };

    boolean autoFire;
    /**
     * lastKey and keys hold the message index and shown flag saved when the pause menu opens;
     * lastKey -1 means nothing is saved.
     */
    static int lastKey = -1;
    static boolean keys;
    /**
     * Clock times in milliseconds at which timed result steps may end.
     */
    static long deadline2;
    static long endTime;
    static byte stage = 1;

    /**
     * Ten-entry high score table sorted high to low, with names in the matching slots.
     */
    static int highScores2[] = null;
    static String highNames[] = null;

    /**
     * Progress levels. In mode 1, 4 marks a beaten opponent and 1 or 2 an unlocked one; mode 4
     * stores 4 to 6 per stage at index 2 + stage*2.
     */
    static byte stepLevels[] = null;

    static byte itemStates[] = null;

    static int grid[][] = null;

    static int money;

    static int score;

    static Sprite renderer;

    static SpriteData sprites[];

    /**
     * Scratch slots shared across states, with meanings that change by state. For example,
     * counters[5] is the ball frame span in states 78 and 79, but the message index in 82 and 83
     * and the last drawn page in 85.
     */
    static int counters[];

    static byte packNames[][];

    int paletteA[] = {
        0, 0xfcfdff, 0xff862d, 0xffb172
    };


    int paletteB[] = {
        0xad5159, 0x50008d, 0xffe590, 0xff8951
    };

    int enemyStats[] = {
        1, 0, -10, 70, 35, 6, 70, 35, 60, -15, 
        -60, -20, 40, 2, 500, 7, 235, 88, 104, 2, 
        0xfa0, 9
    };



    int itemStats[] = {
        1, 0, -10, -65, 30, 6, -65, 30, -40, -10, 
        72, -25, 60, 2, 500, 9
    };

    /**
     * Camera offsets passed to drawLane; state 80 changes them for the pin view, and state 84
     * resets them to 0.
     */
    static int offsetX;
    static int offsetY;
    static int lanePos;
    static int throwPower;
    static int level;
    static int selectedIndex;
    static int columnsLeft;
    static int rollProgress;
    /**
     * Selects banner 48 when 0 and banner 54 otherwise.
     */
    static int animStyle = 1;
    static boolean inTargetZone = false;
    static boolean active = true;
    static boolean dirty = false;
    static int highScores[] = null;
    static int randomSlot;
    /**
     * Counts failed mode 4 tries, 0 to 3; the level earned is 4 + (2 - retries).
     */
    static int retries;
    static int difficulty;
    boolean dragging;
    static boolean needsRedraw;
    static boolean paused;
    static boolean actionPressed = false;
    static int bonus = 0;
    static boolean ready = true;
    static boolean allowSkip = true;
    private boolean loading = true;
    /**
     * Current state of updateState; returnState is where the pause menu and result pages send
     * control next.
     */
    static byte state = 0;
    static byte returnState = -1;
    static boolean busy = false;
    static BowlingScreen bs = new BowlingScreen();

    /**
     * Current time in milliseconds, compared against deadline2 and endTime.
     */
    static long clock;
    static Graphics screenGraphics = null;
    Image backBuffer = null;
    Graphics bufferGraphics = null;
    long lastFrame = 0L;
    static boolean soundEnabled = true;

    /**
     * Per-key values read by updateState: negative values count as presses, and positive values as
     * hold counts.
     */
    static byte keyStates[] = new byte[15];
    byte keyHistory[] = new byte[15];

}
