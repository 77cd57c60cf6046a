/*
 * Draws the ball, the pins and the lane posts for one frame and resolves collisions among the ball
 * and the ten pins. Objects 0 to 10 share parallel arrays: positions and velocities hold three
 * ints per object, states packs phase, frame set and frame, and drawOrder maps each draw slot to
 * an object index. Drawing turns world coordinates into whole units with a rounded shift of 6 and
 * then calls project, which leaves its result in screenX and screenY. A caller must therefore read
 * those two fields right after each project call and before the next one. resolveCollisions
 * changes velocities and phases and marks objects in collided so that each one is hit at most once
 * until the caller clears the flags.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
    /**
     * Low three bits select a mode and bits 8 to 11 a sub-mode, as resolveCollisions reads them.
     */
    int gameMode = 0;
    static Image[] images = null;
    static int selectedBall;
    int[] ballWeights;
    int subState = 0;
    long lastTime;
    static Renderer renderer;
    static Animation[] animations;
    int[] pinMarkerX;
    int[] pinMarkerY;
    int ballFrameSet;
    int ballFrame;
    int[] barrierCounts = null;
    /**
     * Ten set bits, one per pin; drawBarriers draws its extra frame only while this is non-zero.
     */
    int pinMask = 1023;
    // Positions and velocities hold one x, y, z triple per object, in 1/64 units.
    int[] positions;
    // Bits 8-15 hold the object's phase, bits 4-7 its frame set and bits 0-3 its frame.
    int[] states;
    int[] velocities;
    /**
     * Indexed by draw slot 0 to 10; each value is an object index. The loops walk from slot 10
     * down to 0, so later slots are painted first.
     */
    int[] drawOrder;
    int[] stateTimers;
    /**
     * Set on both objects of a contact so that neither takes part in another contact until the
     * caller resets the flags.
     */
    boolean[] collided;
    boolean debug;
    int ballScreenY;
    int ballScreenX;
    int ballMode;
    boolean showPinMarkers;
    boolean ballVisible;
    int[] layoutData = {9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512};
    int offsetX;
    int offsetY;
    int highlightRange;
    int screenX;
    int screenY;
    int counter = 0;
    static byte gameState = 0;
    static Graphics graphicsContext = null;

    /**
     * With full set, draws every object not in phase 8, adding a ground shadow under any lifted
     * pin. Otherwise it draws only the ball, or pin markers when showPinMarkers is on. In both
     * paths the ball is the object at index 0.
     */
    void drawObjects(boolean full) {
        int splitSlot = 7;
        if(full) {
            for(int slot = 10; slot >= 0; --slot) {
                if((this.states[this.drawOrder[slot]] >> 8 & 255) == 8) {
                    if(this.drawOrder[slot] == 0 && slot >= 7) {
                        splitSlot = 6;
                    }
                } else {
                    int index = this.drawOrder[slot];
                    if(this.drawOrder[slot] == 0) {
                        if(slot >= 7) {
                            splitSlot = 6;
                        }

                        // While the ball is lifted off the ground, the clip ends at offsetY, so no
                        // part of it is drawn below that row.
                        if(this.positions[2] != 0) {
                            graphicsContext.setClip(0, 36, 130, this.offsetY - 36);
                        }

                        // Adding 32 before the shift by 6 rounds to the nearest whole unit; for
                        // example, 100 becomes 2 and not 1.
                        project(this.positions[index * 3] + 32 >> 6, this.positions[index * 3 + 1] + 32 >> 6, this.positions[2]);
                        renderer.drawFrame(this.screenX, this.screenY, animations[5], 7, this.ballFrameSet, this.ballFrame);
                        // Puts back the full play-area clip, so later objects are not cut by the
                        // ball's clip.
                        graphicsContext.setClip(0, 36, 130, 130);
                    } else {
                        if(this.positions[index * 3 + 2] > 0) {
                            // shadow under an object that is off the ground
                            project(this.positions[index * 3] + 32 >> 6, this.positions[index * 3 + 1] + 32 >> 6, 0);
                            graphicsContext.setColor(14912539);
                            graphicsContext.fillArc(this.screenX - 6, this.screenY - 4, 11, 7, 0, 360);
                        }

                        project(this.positions[index * 3] + 32 >> 6, this.positions[index * 3 + 1] + 32 >> 6, this.positions[index * 3 + 2]);
                        int frame = this.states[index] & 15;
                        int frameSet = this.states[index] >> 4 & 15;
                        // Frame set 0 always shows frame 0, whatever the low four bits hold.
                        if(frameSet == 0) {
                            frame = 0;
                        }

                        renderer.drawFrame(this.screenX - 2, this.screenY, animations[6], 17, frameSet, frame);
                    }
                }
            }
        } else {
            for(int slot = 10; slot >= 0; --slot) {
                if((this.states[this.drawOrder[slot]] >> 8 & 255) != 8) {
                    if(this.drawOrder[slot] == 0) {
                        project(this.positions[0] + 32 >> 6, this.positions[1] + 32 >> 6, this.positions[2]);
                        // A negative ballFrame hides the ball. The screen position is stored only
                        // when the ball is actually drawn, so ballScreenX and ballScreenY keep
                        // their last drawn value otherwise.
                        if(this.ballFrame >= 0 && this.ballVisible) {
                            renderer.drawFrame(this.screenX, this.screenY, animations[5], 7, this.ballFrameSet, this.ballFrame);
                            if(this.debug) {
                                System.out.println(new StringBuffer().append("ball: ").append(this.screenX).append(" ").append(this.screenY).toString());
                            }

                            this.ballScreenY = this.screenY;
                            this.ballScreenX = this.screenX;
                        }
                    } else if(this.showPinMarkers) {
                        // Object 1 takes its marker from its live projected position. The other
                        // markers are read from pinMarkerX and pinMarkerY by draw slot, not by
                        // object index.
                        if(this.drawOrder[slot] == 1) {
                            project(this.positions[3] + 32 >> 6, this.positions[4] + 32 >> 6, this.positions[5]);
                            graphicsContext.drawImage(images[15], this.screenX, this.screenY, 33);
                        } else if(gameState == 68) {
                            graphicsContext.drawImage(images[15], this.pinMarkerX[slot], this.pinMarkerY[slot], 33);
                        } else {
                            graphicsContext.drawImage(images[15], this.pinMarkerX[slot] + this.offsetX, this.pinMarkerY[slot] + this.offsetY - 1, 33);
                        }
                    }
                }
            }
        }

    }

    /**
     * Paints posts from index barrierCounts[0] down to 0 and draws the ball once, in depth order,
     * among them. It returns true once any post lies within one step of the ball's forward motion
     * on its blocking side.
     */
    boolean drawBarriers(boolean drawBall) {
        int hitCount = 0;
        boolean blocked = false;
        // The frame is drawn at the ground point of object 10, the last pin slot.
        if(this.pinMask != 0) {
            project(this.positions[30] + 32 >> 6, this.positions[31] + 32 >> 6, 0);
            renderer.drawFrame(this.screenX, this.screenY, animations[7], 19, 8, 0);
        }

        for(int index = this.barrierCounts[0]; index >= 0; --index) {
            boolean odd = (index & 1) == 1;
            // The ball is drawn just before the first post that has a smaller y than the ball, or
            // before post 0 at the latest. Posts drawn after it then paint over it.
            if(drawBall && (index == 0 || this.positions[index * 3 + 1] < this.positions[1])) {
                drawBall = false;
                project(this.positions[0] + 32 >> 6, this.positions[1] + 32 >> 6, 0);
                if(this.ballFrame >= 0) {
                    renderer.drawFrame(this.screenX, this.screenY, animations[5], 7, this.ballFrameSet, this.ballFrame);
                    this.ballScreenY = this.screenY;
                    this.ballScreenX = this.screenX;
                }
            }

            project(this.positions[index * 3] + 32 >> 6, this.positions[index * 3 + 1] + 32 >> 6, 0);
            int height = this.positions[index * 3 + 2];
            // Caps the post so its top never rises above 13 rows over offsetY. For example,
            // screenY 60, offsetY 50 and height 80 give a height of 23.
            int topLimit = this.offsetY - 13;
            if(this.screenY - height < topLimit) {
                height = this.screenY - topLimit;
            }

            // For example, a height of 20 gives width 2, a band 5 high covering three quarters to
            // half of the post, and shade 188.
            int width = 1 + height / 15;
            int bandHeight = height / 4;
            int bandTop = bandHeight * 3;
            int shade = 128 + height * 3;
            // A post counts when its y distance from the ball is less than the ball's y step. Odd
            // posts block while the ball's x is under 832 past them, and even posts while it is
            // over 832 short of them.
            if(index != 0 && Math.abs(this.positions[index * 3 + 1] - this.positions[1]) < this.velocities[1]) {
                if(odd) {
                    if(this.positions[0] < this.positions[index * 3] + 832) {
                        blocked = true;
                    }
                } else if(this.positions[0] > this.positions[index * 3] - 832) {
                    blocked = true;
                }
            }

            // blocked is never reset inside the loop. So hitCount is 1 only at the first blocking
            // post, and only that post can get the red-channel colour, and only while the ball's x
            // lies within highlightRange units of zero.
            if(blocked) {
                ++hitCount;
            }

            if(hitCount == 1 && Math.abs(this.positions[0]) <= this.highlightRange << 6) {
                graphicsContext.setColor(shade << 16);
            } else {
                graphicsContext.setColor(shade << 16 | shade << 8 | shade);
            }

            graphicsContext.fillRect(this.screenX, this.screenY - height, width, height);
            // Odd and even posts get bands of different colours.
            if(odd) {
                graphicsContext.setColor(255);
                graphicsContext.fillRect(this.screenX, this.screenY - bandTop, width, bandHeight);
            } else {
                graphicsContext.setColor(65280);
                graphicsContext.fillRect(this.screenX, this.screenY - bandTop, width, bandHeight);
            }
        }

        return blocked;
    }

    /**
     * Runs contact checks for one object against every other object, walking from 10 down to 0. A
     * mover in phase 7 never collides. It returns true if any contact happened.
     */
    boolean resolveCollisions(int mover) {
        boolean hit = false;
        int moverRadius = 384;
        int moverMass = 2;
        int otherRadius = 384;
        int otherMass = 2;
        if((this.states[mover] >> 8 & 255) == 7) {
            return false;
        } else {
            for(int other = 10; other >= 0; --other) {
                // The skipped objects are those already hit in this pass, objects in phase 8 or 7,
                // and the mover itself.
                if(!this.collided[other] && (this.states[other] >> 8 & 255) != 8 && (this.states[other] >> 8 & 255) != 7 && other != mover) {
                    if(other == 0 && this.ballMode == 0) {
                        // With ballMode 0, the ball only strikes a mover that is standing still.
                        // The ball itself must be moving and not in phase 3 or 4.
                        if(this.velocities[mover * 3] != 0 || this.velocities[mover * 3 + 1] != 0 || this.velocities[other * 3] == 0 && this.velocities[other * 3 + 1] == 0 || (this.states[0] >> 8 & 255) == 3 || (this.states[0] >> 8 & 255) == 4) {
                            continue;
                        }

                        // The ball's reach is 960 in mode 3 with sub-mode 2 and 832 otherwise.
                        // Together with the mover's 384, that gives a contact box of 1344 or 1216.
                        if((this.gameMode & 7) == 3 && (this.gameMode & 3840) >> 8 == 2) {
                            otherRadius = 960;
                        } else {
                            otherRadius = 832;
                        }

                        if((this.gameMode & 7) == 2) {
                            otherMass = 10;
                        } else {
                            // Reduces to weight plus 10; for example, a weight of 8 gives a mass
                            // of 18, against a pin mass of 2.
                            otherMass = 5 + this.ballWeights[selectedBall] - 5 + 10;
                        }

                        // Contact uses a square box, not a circle. A ball past y 126208 is
                        // ignored.
                        if(Math.abs(this.positions[mover * 3 + 1] - this.positions[other * 3 + 1]) > moverRadius + otherRadius || Math.abs(this.positions[mover * 3] - this.positions[other * 3]) > moverRadius + otherRadius || this.positions[other * 3 + 1] > 126208) {
                            continue;
                        }
                    } else if(this.velocities[mover * 3] == 0 && this.velocities[mover * 3 + 1] == 0 || this.positions[other * 3 + 1] > 125312 || this.velocities[other * 3] != 0 || this.velocities[other * 3 + 1] != 0 || this.velocities[other * 3 + 2] != 0 || Math.abs(this.positions[mover * 3 + 1] - this.positions[other * 3 + 1]) > moverRadius + otherRadius || Math.abs(this.positions[mover * 3] - this.positions[other * 3]) > moverRadius + otherRadius) {
                        continue;
                    }

                    hit |= true;
                    if(other != 0) {
                        this.collided[other] = true;
                    }

                    this.collided[mover] = true;
                    // impulse along the line between the two centres
                    int angle = cMIDlet.angleOf(this.positions[other * 3] - this.positions[mover * 3], this.positions[other * 3 + 1] - this.positions[mover * 3 + 1]);
                    int cos = cMIDlet.cos(angle);
                    int sin = cMIDlet.sin(angle);
                    // The impulse is twice the difference between the two velocities along the
                    // line of centres, divided by the total mass. Each velocity change below is
                    // this impulse times the other object's mass, divided by 4096 with rounding
                    // through two rounded shifts of 6.
                    int impulse = 2 * (cos * this.velocities[mover * 3] + sin * this.velocities[mover * 3 + 1] - (cos * this.velocities[other * 3] + sin * this.velocities[other * 3 + 1])) / (moverMass + otherMass);
                    // Before the impulse is taken off, the mover's forward speed is raised by a
                    // quarter. After the impulse, both of its axes are cut to seven eighths.
                    this.velocities[mover * 3 + 1] *= 5;
                    this.velocities[mover * 3 + 1] /= 4;
                    this.velocities[mover * 3] -= (impulse * otherMass * cos + 32 >> 6) + 32 >> 6;
                    this.velocities[mover * 3 + 1] -= (impulse * otherMass * sin + 32 >> 6) + 32 >> 6;
                    this.velocities[mover * 3] *= 7;
                    this.velocities[mover * 3] /= 8;
                    this.velocities[mover * 3 + 1] *= 7;
                    this.velocities[mover * 3 + 1] /= 8;
                    // Forward y velocity is kept at zero or above after every contact, so a hit
                    // never sends an object backwards.
                    if(this.velocities[mover * 3 + 1] < 0) {
                        this.velocities[mover * 3 + 1] = 0;
                    }

                    // The pin-on-pin path, also used for the ball when ballMode is not 0. Both
                    // objects' y speeds are raised by half, the struck object's timer restarts,
                    // and its phase is chosen from the mover's phase.
                    if(other != 0 || this.ballMode != 0) {
                        this.velocities[other * 3] += (impulse * moverMass * cos + 32 >> 6) + 32 >> 6;
                        this.velocities[other * 3 + 1] += (impulse * moverMass * sin + 32 >> 6) + 32 >> 6;
                        this.velocities[mover * 3 + 1] *= 3;
                        this.velocities[mover * 3 + 1] /= 2;
                        this.velocities[other * 3 + 1] *= 3;
                        this.velocities[other * 3 + 1] /= 2;
                        this.stateTimers[other] = 0;
                        switch((this.states[mover] >> 8 & 255)) {
                            case 1:
                                if(this.velocities[mover * 3 + 2] < 0) {
                                    this.states[mover] = this.states[mover] & 255 | 768;
                                }

                                this.states[other] = this.states[other] & 255 | 512;
                                this.velocities[other * 3 + 2] = 1;
                                break;
                            case 2:
                                // velocities[1] is the ball's y speed. Below 1060 both objects go
                                // to phases 5 and 6. Otherwise the mover goes to phase 2 if its y
                                // speed is above 100, or to phase 3 if not, and the struck pin
                                // goes to phase 3.
                                if(this.velocities[1] < 1060) {
                                    this.states[mover] = this.states[mover] & 255 | 1280;
                                    this.states[other] = this.states[other] & 255 | 1536;
                                    break;
                                }

                                if(this.velocities[mover * 3 + 1] > 100) {
                                    this.states[mover] = this.states[mover] & 255 | 512;
                                } else {
                                    this.states[mover] = this.states[mover] & 255 | 768;
                                }

                                this.states[other] = this.states[other] & 255 | 768;
                                break;
                            case 3:
                                this.states[other] = this.states[other] & 255 | 1280;
                                this.states[mover] = this.states[mover] & 255 | 1280;
                                break;
                            case 5:
                                this.states[mover] = this.states[mover] & 255 | 1792;
                                this.states[other] = this.states[other] & 255 | 1536;
                                this.velocities[other * 3] = 0;
                                this.velocities[other * 3 + 1] = 0;
                                break;
                            case 6:
                                this.states[other] = this.states[other] & 255 | 1536;
                                break;
                            default:
                                break;
                        }

                        // A struck object left in phase 0 does not keep any sideways velocity.
                        if((this.states[other] >> 8 & 255) == 0 && this.velocities[other * 3] != 0) {
                            this.velocities[other * 3] = 0;
                        }
                    } else {
                        // The ball hit a resting pin. A ball y speed above 1450 puts the pin in
                        // phase 1 with z velocity 2; a slower one gives phase 2 with z velocity 1.
                        // In both cases the frame set is cleared and the frame is set to 15.
                        if(this.velocities[1] > 1450) {
                            this.states[mover] = this.states[mover] & 255 | 256;
                            // The masks clear bits 4 to 7 and then bits 0 to 3 before the new
                            // frame set and frame are put in.
                            this.states[mover] = this.states[mover] & '\uff0f' | 0;
                            this.states[mover] = this.states[mover] & '\ufff0' | 15;
                            this.velocities[mover * 3 + 2] = 2;
                            // A fast hit within 768 of x zero cuts the pin's forward speed to
                            // three quarters. Elsewhere it raises that speed by half.
                            if(Math.abs(this.positions[0]) < 768) {
                                this.velocities[mover * 3 + 1] *= 3;
                                this.velocities[mover * 3 + 1] /= 4;
                            } else {
                                this.velocities[mover * 3 + 1] *= 3;
                                this.velocities[mover * 3 + 1] /= 2;
                            }
                        } else {
                            this.states[mover] = this.states[mover] & 255 | 512;
                            this.velocities[mover * 3 + 2] = 1;
                            this.states[mover] = this.states[mover] & '\uff0f' | 0;
                            this.states[mover] = this.states[mover] & '\ufff0' | 15;
                            this.velocities[mover * 3 + 1] *= 2;
                            this.velocities[mover * 3 + 1] /= 3;
                        }

                        // The ball gets only a quarter of the equal and opposite change, so it
                        // keeps most of its motion through the pins.
                        this.velocities[other * 3] += (impulse * moverMass * cos + 32 >> 6) + 32 >> 6 >> 2;
                        this.velocities[other * 3 + 1] += (impulse * moverMass * sin + 32 >> 6) + 32 >> 6 >> 2;
                    }

                    // Clamps again because the scaling and impulse above can push either y
                    // velocity below zero.
                    if(this.velocities[mover * 3 + 1] < 0) {
                        this.velocities[mover * 3 + 1] = 0;
                    }

                    if(this.velocities[other * 3 + 1] < 0) {
                        this.velocities[other * 3 + 1] = 0;
                    }
                }
            }

            return hit;
        }
    }

}
