/*
 * Runs per-frame behaviour for many kinds of level objects that share one actor class. move picks
 * one update routine from LevelData.classIds[typeIndex]. On its first frame each routine sees the
 * trigger that init sets, copies its level parameters into params or stats, and clears that
 * trigger. On later frames it runs a small state machine driven by state, timer and animation end
 * flags. Routines act on the player by writing fields of GameScreen.player, and on other systems
 * through shared statics such as Actor.collisionFlags, Camera.locked and the scroll and shake
 * fields here. castRay and sweepCollision step a fixed-point ray through tiles and actors and
 * leave its stop point in posX and posY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TrapActor extends Actor
{
	/**
	 * -1 means not started; advanceTimer turns it into 0 on first use, so the count starts
	 * cleanly.
	 */
	public int tickCounter = -1;
	/**
	 * End point of the last sweepCollision, with 8 fraction bits, as the >> 8 conversions to
	 * pixels show.
	 */
	public int posX, posY;

	/**
	 * One row per state; the crate reads the first byte of rows 0, 3 and 4 as the action to play
	 * for that state.
	 */
	private static final byte[][] stateTable = { { 0 }, { 1 }, { 1 }, { 2 }, { 4 }, { 3 } };
	public byte[][] animFrames = new byte[][] { new byte[0] };
	/**
	 * Shared by every instance: true while a linker sequence holds the player, false again on
	 * linker setup or when the sequence ends.
	 */
	private static boolean waitingLink = false;

	/**
	 * Extra speed built up while a direction is held, in steps of 256 up to ±2304, added to the
	 * controlled actor's base move.
	 */
	public static int scrollX, scrollY;
	/**
	 * Value 1 makes the controlled actor jitter on frames with no direction held.
	 */
	public static byte shakeMode;
	/**
	 * Skips the scroll add and reset for one frame; it is cleared right after use.
	 */
	public static boolean skipScroll = false;

	/**
	 * Jitter counters that run up to 9 and wrap to -8.
	 */
	private static short shakeX, shakeY;

	public TrapActor()
	{}

	/**
	 * When flag 8 is set, links are reset and extra flags raised before the base init. The trigger
	 * set last is the one-shot setup signal that each update routine checks and clears on its
	 * first frame.
	 */
	public final void init()
	{
		if (this.hasFlag(8))
		{
			this.resetLinks();
			this.flags |= 0x01000001;
		}
		super.init();
		this.setTrigger(1074266112);
	}

	public final boolean move()
	{
		// The base move can veto the whole update, in which case no kind-specific routine runs
		// this frame.
		if (!super.move())
			return false;
		switch (LevelData.classIds[typeIndex])
		{
		case 3:
			this.updateBattleZone();
			break;
		case 24:
			this.updateRotator();
			break;
		case 21:
			this.updateMovingPlatform();
			break;

		case 26:
			this.updateCrate();
			break;
		case 32:
			this.updateRope();
			break;
		case 31:
			this.updateLatch();
			break;
		case 29:
			this.updateLinker();
			break;
		case 23:
			this.updateSpringPad();
			break;
		case 22:
			this.updateFallingBlock();
			break;
		case 30:
			this.updateLever();
			break;
		case 33:
			this.updateTurret();
			break;
		case 68:
			this.updateProjectile();
			break;
		case 34:
			this.updateItemDrop();
			break;
		case 25:
			// While onBar is true no bar runs updateBar, so this code never clears the flag then.
			if (!GameScreen.player.onBar)
				this.updateBar();
			break;
		}
		return true;
	}

	/**
	 * Setup reads mode (params[0]), speed (params[1]), travel (params[2]), direction 0 to 3
	 * (params[3]) and wait (params[4]). It then stores the upper pixel bound in params[5], the
	 * lower one in params[6] and the moving sign in params[7]. Example: direction 0, prevY >> 8 =
	 * 100, travel 40 gives sign -1, params[5] = 100 and params[6] = 60. The platform goes to 60,
	 * then flips to +1 and returns to 100.
	 */
	private void updateMovingPlatform()
	{
		if (this.checkTrigger(1074266112)) {
			this.clearTrigger(1074266112);
			this.params[0] = this.readParam(16399);
			this.params[1] = this.readParam(16400);
			this.params[2] = this.readParam(16401);
			this.params[3] = this.readParam(16402);
			this.params[4] = this.readParam(16403);
			if (this.params[3] == 0) {
				this.params[7] = -1;
				this.params[5] = this.prevY >> 8;
				this.params[6] = (this.prevY >> 8) + this.params[2] * this.params[7];
			} else if (this.params[3] == 1) {
				this.params[7] = 1;
				this.params[6] = this.prevY >> 8;
				this.params[5] = (this.prevY >> 8) + this.params[2] * this.params[7];
			} else if (this.params[3] == 2) {
				this.params[7] = -1;
				this.params[5] = this.prevX >> 8;
				this.params[6] = (this.prevX >> 8) + this.params[2] * this.params[7];
			} else if (this.params[3] == 3) {
				this.params[7] = 1;
				this.params[6] = this.prevX >> 8;
				this.params[5] = (this.prevX >> 8) + this.params[2] * this.params[7];
			}
			this.setState(0);
		} else {
			GameScreen.player.updateGrab(this);
			// The timer runs in every state; in state 0 mode 1 compares it with params[4] time
			// steps to decide when to move again.
			this.timer += this.getTimeStep();
			switch (this.state) {
			case 0:
				if (this.params[0] == 1) {
					if (this.timer > this.params[4] * this.getTimeStep()) {
						this.setState(1);
						if (this.params[3] == 1 || this.params[3] == 0)
							this.velocityY = Math.abs(this.params[1]) * this.params[7] << 8;
						else
							this.velocityX = Math.abs(this.params[1]) * this.params[7] << 8;
					}
				} else if (this.params[0] == 0 && (GameScreen.player.target == this || this.prevY != this.y || this.prevX != this.x)) {
					this.setState(1);
					if (this.params[3] == 1 || this.params[3] == 0)
						this.velocityY = Math.abs(this.params[1]) * this.params[7] << 8;
					else
						this.velocityX = Math.abs(this.params[1]) * this.params[7] << 8;
				}
				break;
			case 1:
				this.applyVelocity();
				// Each bound is checked only in the direction of travel. On reaching it the
				// platform snaps exactly onto it, flips the sign and goes back to waiting.
				if (this.params[7] == 1) {
					if (this.params[3] == 1 || this.params[3] == 0) {
						if (this.y >= this.params[5] << 8) {
							this.y = this.params[5] << 8;
							this.params[7] *= -1;
							this.setState(0);
						}
					} else if (this.x >= this.params[5] << 8) {
						this.x = this.params[5] << 8;
						this.params[7] *= -1;
						this.setState(0);
					}
				} else if (this.params[3] == 1 || this.params[3] == 0) {
					if (this.y <= this.params[6] << 8) {
						this.y = this.params[6] << 8;
						this.params[7] *= -1;
						this.setState(0);
					}
				} else if (this.x <= this.params[6] << 8) {
					this.x = this.params[6] << 8;
					this.params[7] *= -1;
					this.setState(0);
				}
				break;
			}
			// The rider is pinned to the platform's top bound. Horizontal platforms pass their
			// speed on as carryX, and that carry is zeroed while the platform waits.
			if (GameScreen.player.target != null && GameScreen.player.target == this) {
				GameScreen.player.y = this.y + (this.animation.bounds[1] << 8);
				if (this.params[3] == 2 || this.params[3] == 3)
					GameScreen.player.carryX = this.velocityX;
				if (this.state == 0)
					GameScreen.player.carryX = 0;
			}
		}
	}

	/**
	 * Setup reads the delay (params[0]) and writes value 10 into the tile map over its box, which
	 * makes it block sweepCollision rays, whose solid test starts at 10. It stays solid until
	 * state 2 writes -1 back.
	 */
	private void updateFallingBlock()
	{
		if (this.checkTrigger(1074266112))
		{
			this.clearTrigger(1074266112);
			this.params[0] = this.readParam(16400);
			this.params[1] = this.readParam(16401);
			this.params[2] = 20;
			this.computeBounds(1, boxA);
			GameScreen.map.tiles.fillTiles(boxA, 10, true);
			this.setState(0);
		}
		else
		{
			PlayerActor pl = GameScreen.player;
			switch (this.state)
			{
			case 0:
				// The timer advances only while the player touches it, so short touches accumulate
				// towards params[0] time steps.
				if (this.isTouching(pl))
				{
					this.timer += this.getTimeStep();
					if (this.timer > this.params[0] * this.getTimeStep())
					{
						this.setState(1);
						this.changeAction(1);
						return;
					}
				}
				break;
			case 1:
				// Waits for the current animation to end. Then stepping off resets the timer,
				// while standing past the delay starts the drop.
				if (this.animation.hasFlag(4))
					if (this.isTouching(pl))
					{
						this.timer += this.getTimeStep();
						if (this.timer > this.params[0] * this.getTimeStep())
						{
							this.setState(2);
							this.changeAction(1);
							this.animation.clearFlag(8);
							return;
						}
					}
					else
					{
						this.timer = 0;
						return;
					}
				break;
			case 2:
				this.timer += this.getTimeStep();
				// After 10 more time steps the tiles are cleared before the fall starts, so the
				// player loses the footing at the same moment.
				if (this.timer > 10 * this.getTimeStep())
				{
					this.computeBounds(1, boxA);
					GameScreen.map.tiles.fillTiles(boxA, -1, false);
					this.setState(3);
					this.changeAction(2);
				}
				break;
			case 3:
				this.timer += this.getTimeStep();
				this.applyMotion();
				if (this.animation.hasFlag(4))
					this.animation.clearFlag(8);
				break;
			}
		}
	}

	/**
	 * Bounces a player who touches it while standing on it: the player gets action 6 and an upward
	 * speed of -7936, which is 31 pixels in fixed point.
	 */
	private void updateSpringPad()
	{
		if (this.checkTrigger(1074266112))
		{
			this.clearTrigger(1074266112);
			return;
		}
		PlayerActor pl = GameScreen.player;
		GameScreen.player.updateGrab(this);
		switch (this.state)
		{
		case 0:
			// State 1 starts only once the pad's press action 1 has ended. It returns to rest when
			// the player's current animation ends.
			if (this.actionId == 1 && this.animation.hasFlag(4))
				this.setState(1);
			if (this.isTouching(pl) && pl.target == this)
			{
				this.changeAction(1);
				pl.setAction(6, -1, true);
				pl.animation.clearFlag(8);
				pl.velocityY = -7936;
				return;
			}
			break;
		case 1:
			if (pl.animation.hasFlag(4))
			{
				this.setState(0);
				this.changeAction(0);
			}
			break;
		}
	}

	public final void updateBattleZone()
	{
		if (this.checkTrigger(1074266112))
		{
			this.params[0] = this.readParam(16399);
			this.params[1] = this.readParam(16400);
			this.params[2] = this.readParam(16401);
			this.params[3] = this.readParam(16402);
			this.params[4] = this.readParam(16403);
			this.params[5] = this.readParam(16404);
			this.params[6] = this.readParam(16405);
			this.params[7] = this.readParam(16406);
			this.params[8] = this.readParam(16407);
			this.params[9] = this.readParam(16408);
			this.clearTrigger(1074266112);
		}
		int i;
		// When params[5] is set, the zone ends once none of its up to four linked actors
		// (negative ids are skipped) has stats[1] above 0. It then unlocks the camera and clears
		// the shared collision flags.
		if (this.params[5] != 0)
		{
			int free = 1;
			for (i = 0; i < 4; i++)
				if (this.params[6 + i] >= 0)
				{
					Actor other;
					if ((other = this.findActor(this.params[6 + i], false)) != null)
						if (other.stats[1] > 0)
						{
							free = 0;
							break;
						}
				}
			if (free != 0)
			{
				Camera.locked = false;
				this.destroy(false);
				Actor.collisionFlags = 0;
				this.params[0] = 0;
				this.params[1] = 0;
				return;
			}
		}
		// Camera-lock variant: on the first frame its bounds meet Camera.lockZone, lockBox gets
		// those bounds widened by 240 pixels each side. Example: bounds x 300 to 500 give lockBox
		// x 60 to 740.
		if (this.params[4] != 0)
		{
			if (Geometry.intersects(Camera.lockZone, GameScreen.copyActorBounds(this.actorIndex, boxB)))
			{
				if (!Camera.locked)
				{
					System.arraycopy(boxB, 0, Camera.lockBox, 0, 4);
					Camera.lockBox[0] -= 240;
					Camera.lockBox[2] += 240;
				}
				Camera.locked = true;
				return;
			}
		}
		else
		{
			GameScreen.copyActorBounds(this.actorIndex, boxB);
			GameScreen.player.computeBounds(1, boxA);
			// Leaving the zone clears the shared flags only for a zone with no linked actors
			// and an axis mark set, so plain zones leave flags set by other actors alone.
			if (!Geometry.intersects(boxB, boxA))
			{
				if (this.params[5] == 0)
					if (this.params[0] != 0 || this.params[1] != 0)
						Actor.collisionFlags = 0;
				return;
			}
			// Without axis marks the zone ORs parameters 2 and 3 into the shared flags. With marks
			// it records its pixel position as the axis line, and sets a different flag for both
			// axes, x only or y only.
			if (this.params[0] == 0 && this.params[1] == 0)
			{
				Actor.collisionFlags |= (this.params[2] & 0xF) << 8;
				Actor.collisionFlags |= this.params[3] & 0xF;
			}
			else if (this.params[0] != 0 && this.params[1] != 0)
			{
				Actor.markX = this.x >> 8;
				Actor.markY = this.y >> 8;
				Actor.collisionFlags |= 0x08000000;
			}
			else if (this.params[0] != 0)
			{
				Actor.collisionFlags |= 0x02000000;
				Actor.markX = this.x >> 8;
			}
			else if (this.params[1] != 0)
			{
				Actor.collisionFlags |= 0x04000000;
				Actor.markY = this.y >> 8;
			}
		}
		// Reached unless an earlier branch returned: the zone's action id is ORed into the top
		// byte of the shared flags each frame.
		Actor.collisionFlags |= this.actionId << 24;
	}

	/**
	 * params[0] picks the mode. Modes 0 and 1 sweep one ray back and forth; mode 2 spins several
	 * evenly spaced rays; modes 3 and 4 fire a timed ray along x or y.
	 */
	public final void updateRotator()
	{
		if (this.checkTrigger(1074266112))
		{
			this.clearTrigger(1074266112);
			this.params[0] = this.readParam(16399);
			this.params[1] = this.readParam(16400);
			this.params[2] = this.readParam(16401);
			this.params[5] = this.readParam(16402);
			this.params[7] = this.readParam(16403);
			this.params[6] = this.readParam(16404);
			this.params[8] = this.readParam(16405);
			this.params[9] = this.readParam(16406);
			this.params[10] = this.readParam(16407);
			this.changeAction(3);
		}
		else if (this.params[0] == 0 || this.params[0] == 1)
		{
			boolean checkActors = true;
			// At either end of the sweep the direction is reset. Example: limit 50, speed 5 runs
			// the ray's x part 50, 45, … -50, then -45 back up.
			if (this.params[4] == -this.params[1] || this.params[4] == this.params[1])
				this.params[3] = this.params[4] > 0 ? 1 : 0;
			int dx = this.params[4];
			int dy = this.params[7];
			if (!this.canFire())
				checkActors = false;
			// Each time the ray reaches the player, params[10] drops. canFire stops it from
			// counting by turning off actor checks once params[10] reaches 0 or while the player's
			// action is 9.
			if (this.castRay(dx, dy, checkActors, 16777215) == GameScreen.player)
				this.params[10]--;
			if (this.params[3] == 1)
				this.params[4] -= this.params[6];
			else
				this.params[4] += this.params[6];
		}
		else
		{
			int step;
			int ray;
			if (this.params[0] == 2)
			{
				if (this.params[5] <= 0)
					return;
				// Rays are spread evenly over 360: params[5] = 4 gives step 90 and rays at
				// params[4], +90, +180 and +270. params[4] then turns by params[6] each frame and
				// is wrapped back into range.
				step = 360 / this.params[5];
				for (ray = 0; ray < this.params[5]; ray++)
					this.castRay(Geometry.trigValue(1, this.params[4] + step * ray), -Geometry.trigValue(0, this.params[4] + step * ray), true, 16777215);
				this.params[4] += this.params[6];
				if (this.params[4] <= 0)
					this.params[4] += 360;
				if (this.params[4] >= 360)
					this.params[4] -= 360;
			}
			else if (this.params[0] == 3 || this.params[0] == 4)
			{
				this.timer++;
				// With params[2] at 0 the emitter cycles. Action 1 waits params[8] ticks, action 2
				// plays out, and action 3 lasts params[9] ticks; the ray is cast only during
				// action 3.
				if (this.params[2] == 0)
				{
					if (this.actionId == 1)
					{
						if (this.timer > this.params[8])
							this.changeAction(2);
						return;
					}
					if (this.actionId == 2)
					{
						if (this.animation.hasFlag(4))
						{
							this.timer = 0;
							this.changeAction(3);
						}
						return;
					}
					if (this.actionId == 3 && this.timer > this.params[9])
					{
						this.timer = 0;
						this.changeAction(1);
					}
				}
				int dx = 0;
				int dy = 0;
				if (this.params[0] == 3)
				{
					// This trigger flips the facing: the ray goes along the axis, to the left.
					if (this.checkTrigger(-2147483647))
						dx = -256;
					else
						dx = 256;
					dy = 0;
				}
				else if (this.params[0] == 4)
				{
					dx = 0;
					if (this.checkTrigger(-2147483647))
						dy = -256;
					else
						dy = 256;
				}
				// Odd ticks pass 0xFF0000 and even ticks pass -1, which castRay does not draw, so
				// the marker shows every other tick.
				this.castRay(dx, dy, true, (this.timer & 0x1) == 0 ? -1 : 16711680);
			}
		}
	}

	public final boolean canFire()
	{
		if (this.params[10] > 0 && GameScreen.player.actionId != 9)
			return true;
		return false;
	}

	/**
	 * Returns true once every frames calls and restarts the count. With frames 15, calls 1 to 14
	 * return false and call 15 returns true.
	 */
	public final boolean advanceTimer(int frames)
	{
		if (this.tickCounter < 0)
			this.tickCounter = 0;
		if (++this.tickCounter < frames)
			return false;
		this.tickCounter = 0;
		return true;
	}

	public final Actor castRay(int dx, int dy, boolean checkActors, int color)
	{
		if (dx == 0 && dy == 0)
			return null;
		this.computeBounds(1, boxB);
		// ray starts at the box centre, raised by 53 pixels
		int startX = boxB[0] + boxB[2] << 7;
		int centerY;
		int startY = (centerY = boxB[1] + boxB[3] << 7) - 53 * 256;
		// The direction is scaled to a fixed reach: (dx << 8) / dist times 512. With dist as the
		// vector length, dx 256 and dy 0 give stepX 131072, which is 512 pixels.
		int dist = Geometry.distance(dx, dy);
		int stepX = (dx << 8) / dist << 9;
		int stepY = (dy << 8) / dist << 9;
		int hit = this.sweepCollision(startX, startY, startX + stepX, startY + stepY, checkActors);
		// Moves the end point down by the 53 pixels the start was raised, before it is drawn.
		this.posY += 53 * 256;
		// Nothing is drawn when the sweep ran its full length without stopping (-2) or when color
		// is negative. Otherwise parallel markers offset by -2 to +2 pixels draw a thick line.
		if (hit != -2 && color >= 0)
		{
			MenuManager.drawMarker(color, startX >> 8, startY >> 8, this.posX >> 8, this.posY >> 8);
			MenuManager.drawMarker(color, startX >> 8, startY >> 8, (this.posX >> 8) - 1, (this.posY >> 8) - 1);
			MenuManager.drawMarker(color, startX >> 8, startY >> 8, (this.posX >> 8) + 1, (this.posY >> 8) + 1);
			MenuManager.drawMarker(color, startX >> 8, startY >> 8, (this.posX >> 8) - 2, (this.posY >> 8) - 2);
			MenuManager.drawMarker(color, startX >> 8, startY >> 8, (this.posX >> 8) + 2, (this.posY >> 8) + 2);
			if (stepX == 0)
				MenuManager.drawMarker(color, (startX - 1) >> 8, startY >> 8, (this.posX - 1) >> 8, this.posY >> 8);
			else if (stepY == 0)
				MenuManager.drawMarker(color, startX >> 8, (startY - 1) >> 8, this.posX >> 8, (this.posY - 1) >> 8);
			else
				MenuManager.drawMarker(color, (startX - 1) >> 8, (startY - 1) >> 8, (this.posX - 1) >> 8, (this.posY - 1) >> 8);
		}
		// A hit holds a slot from the active list, which is mapped through actorActivatedIndex to
		// the actor.
		if (hit >= 0)
			return GameScreen.actors[GameScreen.actorActivatedIndex[hit]];
		return null;
	}

	/**
	 * Returns -1 when a solid tile or the 240 by 320 view edge stops the ray, an actor index when
	 * actor checks hit one, and -2 otherwise. posX and posY always receive the stop point.
	 */
	public final int sweepCollision(int startX, int startY, int endX, int endY, boolean checkActors)
	{
		int sx = 0;
		int sy = 0;
		int lastXTile = -1;
		int lastYTile = -1;
		int result = -2;
		// One step per two pixels of the longer axis. For 131072 units (512 pixels) that gives 256
		// steps, each moving 2 pixels.
		int steps = Math.max(Math.abs(endX - startX), Math.abs(endY - startY)) / 2 >> 8;
		int camTop = Camera.y;
		if (steps > 0)
		{
			sx = (endX - startX) / steps;
			sy = (endY - startY) / steps;
		}
		for (int step = 0; step < steps; step++)
		{
			int tileX = (startX >> 8) / 16;
			int tileY = (startY >> 8) / 16;
			// The tile test runs only when the ray enters a new 16-pixel tile.
			if (tileX != lastXTile || tileY != lastYTile)
			{
				// stop on solid tiles or when leaving the visible area
				if (GameScreen.map.tiles.getTile(tileX, tileY) >= 10 || GameScreen.map.tiles.getTile(tileX, tileY) >= 17
						|| startX >> 8 <= Camera.x || startX >> 8 >= Camera.x + 240
						|| startY >> 8 <= camTop || startY >> 8 >= Camera.y + 320)
				{
					result = -1;
					break;
				}
				lastXTile = tileX;
				lastYTile = tileY;
			}
			if (checkActors)
				for (int idx = GameScreen.firstActiveActorIndex; idx >= 0; idx = GameScreen.actorNextIndex[idx])
				{
					Actor other;
					// Actors without an animation and the caster itself are skipped. The bottom
					// edge test adds one pixel.
					if ((other = GameScreen.actors[idx]).animation != null && other != this
							&& startX >= other.x + (other.animation.bounds[0] << 8)
							&& startX <= other.x + (other.animation.bounds[2] << 8)
							&& startY >= other.y + (other.animation.bounds[1] << 8)
							&& startY <= other.y + (other.animation.bounds[3] + 1 << 8))
					{
						result = other.actorIndex;
						this.posX = startX;
						this.posY = startY;
						return result;
					}
				}
			startX += sx;
			startY += sy;
		}
		this.posX = startX;
		this.posY = startY;
		return result;
	}

	public final void updateBar()
	{
		if (this.checkTrigger(1074266112))
			this.clearTrigger(1074266112);
		PlayerActor pl = GameScreen.player;
		GameScreen.copyActorBounds(this.actorIndex, boxB);
		pl.computeBounds(1, boxA);
		// While overlapping, the player is held at the bar's y and limited to its x span,
		// converted to fixed point.
		if (Geometry.intersects(boxB, boxA))
		{
			pl.onBar = true;
			pl.lockedY = this.y;
			pl.minX = boxB[0] << 8;
			pl.maxX = boxB[2] << 8;
		}
		else
			pl.onBar = false;
	}

	public final void updateRope()
	{
		// Setup stores one link's height from the frame box in params[3] and the number of whole
		// links that fit the actor bounds in params[1]. Example: 96 by 16 gives 6 links. params[0]
		// = 64 is the resting angle drawChain uses.
		if (this.checkTrigger(1074266112))
		{
			this.computeBounds(1, boxB);
			this.params[3] = boxB[3] - boxB[1];
			GameScreen.copyActorBounds(this.actorIndex, boxB);
			int len = boxB[3] - boxB[1];
			this.params[1] = len / this.params[3];
			this.params[0] = 64;
			this.clearTrigger(1074266112);
		}
		PlayerActor pl = GameScreen.player;
		if (pl.state == 26 || !pl.firstSwing)
			this.setTrigger(-2147483392);
		else
			this.clearTrigger(-2147483392);
		// A player in state 6 touching the rope grabs it once, until swingTrigger is cleared. The
		// reach is links times link height.
		if (!pl.swingTrigger && this.isTouching(pl) && pl.state == 6)
		{
			pl.swingTrigger = true;
			pl.ropeIndex = this.actorIndex;
			if (this.readParam(16399) == 1)
				pl.pumping = true;
			else
				pl.pumping = false;
			pl.swingLimit = this.params[1] * this.params[3];
			pl.pivotX = this.x;
			pl.pivotY = this.y;
			// A player already swinging, or who left the swing less than 15 ticks ago, keeps the
			// current pump level.
			if (pl.state == 26 || pl.prevState == 26 && pl.timer < 15)
				return;
			if (this.readParam(16399) == 0)
			{
				pl.pumpLevel = pl.swingLimit;
				return;
			}
			pl.computeBounds(1, boxB);
			// The pump level is rounded down to whole links above the grab point: 50 pixels with
			// 16-pixel links gives 3 links, so 48.
			int len = boxB[1] - (this.y >> 8);
			this.params[2] = len / this.params[3];
			pl.pumpLevel = this.params[2] * this.params[3];
		}
	}

	public final void updateLatch()
	{
		if (this.checkTrigger(1074266112))
		{
			GameScreen.copyActorBounds(this.actorIndex, boxB);
			// Setup centres the latch on its bounds, so ledgeX is the middle of the box.
			this.x = (boxB[2] + boxB[0]) / 2 << 8;
			this.clearTrigger(1074266112);
		}
		PlayerActor pl = GameScreen.player;
		pl.computeBounds(1, boxB);
		GameScreen.copyActorBounds(this.actorIndex, boxA);
		// Only the first latch found in a frame fills the ledge data, because canLatch blocks the
		// rest until it is cleared.
		if (!pl.canLatch)
			if (Geometry.intersects(boxB, boxA))
			{
				pl.canLatch = true;
				pl.ledgeMinY = boxA[1];
				pl.ledgeMaxY = boxA[3];
				pl.ledgeX = this.x;
				pl.ledgeFacing = this.facing();
			}
	}

	private void updateCrate()
	{
		if (this.checkTrigger(1074266112))
		{
			this.clearTrigger(1074266112);
			// Setup reads health into both stats[1] and stats[2]. It also reads the spawn data
			// params[2] to params[4], and sets flags for removal at the end of the death action
			// (params[0]) and for friction while dying (params[1]).
			this.stats[2] = this.stats[1] = this.readParam(16399);
			this.stats[5] = this.readParam(16401);
			this.params[2] = this.readParam(16403);
			this.params[3] = this.readParam(16404);
			this.params[4] = this.readParam(16405);
			if (this.readParam(16400) == 1)
				this.params[0] = 1;
			if (this.readParam(16402) == 1)
				this.params[1] = 1;
			if (this.hasFlag(8))
				this.resetPosition();
			this.setState(0);
		}
		else
		{
			if (this.checkTrigger(1074790400))
			{
				// A hit while stats[1] is still positive plays the hurt state, unless it is already
				// playing. At zero or below the death state is used instead.
				if (this.actionId != stateTable[3][0] && this.stats[1] > 0)
				{
					this.setState(3);
					this.changeAction(stateTable[3][0]);
				}
				else if (this.stats[1] <= 0)
				{
					this.setState(4);
					this.changeAction(stateTable[4][0]);
				}
				this.clearTrigger(1074790400);
			}
			switch (this.state)
			{
			case 3:
				if (this.animation.hasFlag(4))
				{
					this.setState(0);
					this.changeAction(stateTable[0][0]);
				}
				break;
			case 4:
				// While the death action plays, an effect frame is spawned each tick from the
				// table, 16 entries past the current frame index.
				if (this.actionId == stateTable[4][0])
					if (!this.animation.hasFlag(4))
						this.spawnEffect(this.getFrameIndex() + 16);
				if (this.params[0] == 1)
				{
					if (this.animation.hasFlag(4))
					{
						this.destroy(false);
						return;
					}
				}
				else
					this.animation.clearFlag(8);
				this.updateAnimation();
				if (this.params[1] == 1)
					this.applyFriction();
				if (this.params[2] > 0)
				{
					this.spawnLinked(this.params[2], this.params[4], this.params[3]);
					this.params[2] = -1;
				}
				break;
			}
		}
		// Motion is applied on every frame, including the setup frame.
		this.applyMotion();
	}

	public final void spawnEffect(int frame)
	{
		this.getBounds(2, boxB);
		// A zero-size box 2 means the frame has nothing to show, so no particle is added.
		if (boxB[0] == boxB[2] && boxB[1] == boxB[3])
			return;
		GameScreen.particles.add(ImageTable.frames[frame], (this.x >> 8) + boxB[2], (this.y >> 8) + boxB[3], this.checkTrigger(-2147483647), (short) 2);
	}

	private Actor spawnLinked(int index, int param2, int param3)
	{
		Actor created;
		// The new actor appears 5 pixels (1280) above this one, in state 1. The result is null
		// when createActor fails.
		if ((created = Actor.createActor(index, this.x, this.y - 1280, false)) != null)
		{
			created.params[1] = param3;
			created.params[0] = param2;
			created.setState(1);
		}
		return created;
	}

	private void updateItemDrop()
	{
		if (this.checkTrigger(1074266112))
		{
			this.params[2] = this.readParam(16399);
			this.clearTrigger(1074266112);
			return;
		}
		switch (this.state)
		{
		case 0:
			if (this.animation.hasFlag(4))
			{
				this.setState(1);
				// The idle action is chosen by params[0]: each variant takes three action ids past
				// the base.
				this.changeAction(this.animFrames[1][0] + this.params[0] * 3);
			}
			break;
		case 1:
			// Pickup needs params[2] to be -1. Each known action gives its reward and switches to
			// the next action id. Any overlap with a matching params[2] still moves to state 2,
			// which removes the item when its animation ends.
			if (this.overlapsActor(GameScreen.player) && this.params[2] == -1)
			{
				switch (this.actionId)
				{
				case 10:
					GameScreen.player.stats[38] += 50;
					this.changeAction(11);
					GameScreen.player.addPopup(50, "\u5206\u657050", (byte) 0);
					break;
				case 22:
					GameScreen.player.stats[38] += 200;
					this.changeAction(23);
					GameScreen.player.addPopup(200, "\u5206\u6570200", (byte) 0);
					break;
				case 19:
					GameScreen.player.stats[38] += 100;
					this.changeAction(20);
					GameScreen.player.addPopup(100, "\u5206\u6570100", (byte) 0);
					break;
				case 16:
					// Refills current health stats[1] to the maximum stats[2] instead of adding a
					// fixed amount.
					GameScreen.player.stats[1] = GameScreen.player.stats[2];
					this.changeAction(17);
					GameScreen.player.addPopup(GameScreen.player.stats[1], "\u8840\u503c" + GameScreen.player.stats[1], (byte) 0);
					break;
				case 13:
					GameScreen.player.stats[37] += 10;
					this.changeAction(14);
					GameScreen.player.addPopup(10, "\u624b\u96f710", (byte) 0);
					break;
				}
				this.setState(2);
			}
			break;
		case 2:
			if (this.animation.hasFlag(4))
				this.destroy(false);
			break;
		}
	}

	private void updateLever()
	{
		if (this.checkTrigger(1074266112))
		{
			this.clearTrigger(1074266112);
			// Setup chooses from the lever's action id the player facing to force: -1 for action
			// 0, +1 for action 2 and 0 for actions 4 or 6. A facing of 0 is later replaced by -1
			// when this lever's trigger is set.
			if (this.actionId == 0)
			{
				this.params[0] = ActionTable.ACTION_IDS[21][1];
				this.params[1] = -1;
			}
			else if (this.actionId == 2)
			{
				this.params[0] = ActionTable.ACTION_IDS[21][1];
				this.params[1] = 1;
			}
			else if (this.actionId == 4 || this.actionId == 6)
			{
				this.params[0] = ActionTable.ACTION_IDS[21][0];
				this.params[1] = 0;
			}
			this.setState(0);
		}
		else
		{
			PlayerActor pl = GameScreen.player;
			switch (this.state)
			{
			case 0:
				// Pulling snaps the player onto the lever's x and puts the player in state 21. The
				// lever plays its next action and returns to the previous one once that ends.
				if (GameScreen.player.acceptsLink(this))
				{
					pl.x = this.x;
					pl.setFacing(this.params[1]);
					if (this.params[1] == 0)
						if (this.checkTrigger(-2147483647))
							pl.setFacing(-1);
					pl.setState(21);
					pl.animation.clearFlag(8);
					pl.changeAction(ActionTable.ACTION_IDS[21][3]);
					this.changeAction(this.actionId + 1);
					this.setState(1);
				}
				break;
			case 1:
				if (this.animation.hasFlag(4))
				{
					this.changeAction(this.actionId - 1);
					this.setState(0);
				}
				break;
			}
		}
	}

	private void updateLinker()
	{
		if (this.checkTrigger(1074266112))
		{
			this.clearTrigger(1074266112);
			this.params[0] = this.readParam(16399);
			TrapActor.waitingLink = false;
			this.setState(0);
			return;
		}
		PlayerActor pl = GameScreen.player;
		Actor linked;
		switch (this.state)
		{
		case 0:
			// In action 0 the linked actor is placed at the box's centre x, which (a + b) * 128
			// gives in fixed point, and at its bottom or top edge depending on facing.
			if (this.actionId == 0)
			{
				if ((linked = this.findActor(this.params[0], false)) == null)
				{
					Logger.check(false, "linkerActor is null");
					return;
				}
				this.computeBounds(2, boxB);
				linked.x = (boxB[2] + boxB[0]) * 128;
				linked.y = (this.facing() == -1 ? boxB[3] : boxB[1]) << 8;
				TrapActor.waitingLink = false;
			}
			this.setState(1);
			break;
		case 1:
			this.animation.timerTicks++;
			if (TrapActor.waitingLink)
			{
				if (this.animation.hasFlag(4) && this.actionId == 4)
				{
					TrapActor.waitingLink = false;
					this.changeAction(0);
					pl.setState(6);
					pl.changeAction(ActionTable.ACTION_IDS[6][3]);
					pl.animation.clearFlag(8);
				}
			}
			else if (GameScreen.player.acceptsLink(this))
			{
				this.computeBounds(1, boxB);
				pl.x = (boxB[0] + boxB[2]) / 2 << 8;
				this.animation.clearFlag(8);
				this.changeAction(0);
				pl.setState(20);
				pl.changeAction(ActionTable.ACTION_IDS[20][0]);
				TrapActor.waitingLink = true;
			}
			if (TrapActor.waitingLink)
			{
				// The linker steps through actions 0 to 4 and the player's actions follow. Action
				// 2 advances after more than 5 ticks rather than at its end, and action 4 ending
				// releases the player into state 6.
				if (this.animation.hasFlag(4) && this.actionId != 2 || this.actionId == 2 && this.animation.timerTicks > 5)
				{
					this.animation.clearFlag(8);
					this.changeAction(this.actionId + 1);
					if (this.actionId == 2)
						pl.changeAction(ActionTable.ACTION_IDS[20][1]);
					else if (this.actionId == 3)
						pl.changeAction(ActionTable.ACTION_IDS[20][2]);
				}
				pl.y = this.y + (this.animation.bounds[1] - 1 << 8);
				pl.velocityX = 0;
				pl.velocityY = 0;
				if ((linked = this.findActor(this.params[0], false)) == null)
				{
					Logger.check(false, "linkerActor is null");
					return;
				}
				this.computeBounds(2, boxB);
				if (this.actionId == 2 && this.animation.timerTicks > 2)
				{
					// During action 2 the linked actor moves by (timerTicks - 7) * 10 pixels per
					// frame, for example -40 at tick 3, so its y decreases until tick 7.
					linked.y += (this.animation.timerTicks - 7) * 10 << 8;
					linked.animation.baseY = linked.y >> 8;
					return;
				}
				linked.y = (this.facing() == -1 ? boxB[3] : boxB[1]) << 8;
				linked.animation.baseY = linked.y >> 8;
			}
			break;
		}
	}

	private void drawChain(Graphics g)
	{
		if (this.animation == null)
			return;
		// The rope takes the player's swing angle and bends params[2] links (pumpLevel / link
		// height) while this rope is swung. Otherwise it rests at 64, or swings on alone via
		// updatePendulum if it was the last rope used.
		if (GameScreen.player.state == 26 && GameScreen.player.ropeIndex == this.actorIndex)
		{
			this.params[0] = GameScreen.player.swingAngle;
			this.params[2] = GameScreen.player.pumpLevel / this.params[3];
		}
		else if (GameScreen.player.firstSwing || GameScreen.player.state == 26)
		{
			this.params[0] = 64;
		}
		else if (GameScreen.player.ropeIndex == this.actorIndex)
		{
			GameScreen.player.updatePendulum();
			this.params[0] = GameScreen.player.swingAngle;
		}
		g.setColor(0xff00);
		int curX = this.x;
		int curY = this.y;
		// Draws params[1] + 1 links: the first at the anchor, the next params[2] along the angle,
		// and the rest hanging straight down one link height apart.
		for (int link = 0; link <= this.params[1]; link++)
		{
			int nextX;
			int nextY;
			if (link == 0)
			{
				nextY = curY;
				nextX = curX;
			}
			else if (link <= this.params[2])
			{
				nextX = curX + Geometry.polarX(this.params[3] << 8, this.params[0]);
				nextY = curY + Geometry.polarY(this.params[3] << 8, this.params[0]);
			}
			else
			{
				nextX = curX;
				nextY = curY + (this.params[3] << 8);
			}
			this.animation.setPosition(nextX >> 8, nextY >> 8);
			this.animation.paint(g, null);
			curX = nextX;
			curY = nextY;
		}
	}

	private void updateProjectile()
	{
		if (this.checkTrigger(1074266112))
		{
			this.clearTrigger(1074266112);
			return;
		}
		// Action 76 bounces: hitting a wall reverses and halves x speed. Landing while falling
		// flips y speed to a third or a quarter, chosen at random, so 1200 becomes -400 or -300.
		if (this.actionId == 76)
		{
			if (this.hitWall)
			{
				this.reverseX();
				this.velocityX /= 2;
			}
			if (this.velocityY > 0 && this.onGround && this.velocityX != 0)
				if (Geometry.random(0, 1) == 1)
				{
					this.velocityY /= -3;
					this.velocityX /= 2;
				}
				else
				{
					this.velocityY /= -4;
					this.velocityX /= 2;
				}
			// advanceTimer resets the shared counter when it fires, so action 77 counts 10 fresh
			// frames before removal.
			if (this.advanceTimer(15))
				this.changeAction(77);
			this.applyMotion();
		}
		else if (this.actionId == 77)
			if (this.advanceTimer(10))
				this.destroy(false);
	}

	private void updateTurret()
	{
		if (this.checkTrigger(1074266112))
		{
			this.clearTrigger(1074266112);
			return;
		}
		// The turret publishes the actor under its pixel position as the target. It then steers
		// the controlled actor, and the camera follows that actor.
		Actor.targetActor = this.findActorAt();
		moveControlledActor();
		this.applyVelocity();
		if (Actor.controlledActor != null)
			Camera.moveTo(Actor.controlledActor.x >> 8, Actor.controlledActor.y >> 8);
	}

	public final Actor findActorAt()
	{
		// Walks the active actor list and returns the first one with flag 1 and the checked
		// trigger whose box contains this actor's pixel position, skipping this actor and the
		// player.
		for (int idx = GameScreen.firstActiveActorIndex; idx >= 0; idx = GameScreen.actorNextIndex[idx])
		{
			Actor other;
			if ((other = GameScreen.actors[idx]).hasFlag(1))
				if (other != this)
					if (other != GameScreen.player)
						if (other.checkTrigger(-2147483640))
						{
							other.computeBounds(1, boxA);
							if (Geometry.contains(boxA, this.x >> 8, this.y >> 8))
								return other;
						}
		}
		return null;
	}

	/**
	 * Expects Actor.controlledActor to be set. A held direction moves it 5 pixels (1280) plus the
	 * built-up scroll: right held for three frames gives dx 1536, 1792, then 2048. Releasing a
	 * direction resets that axis's scroll.
	 */
	public final static void moveControlledActor()
	{
		boolean left = InputManager.isKeyHeld(2097156);
		boolean right = InputManager.isKeyHeld(4194312);
		boolean up = InputManager.isKeyHeld(524289);
		boolean down = InputManager.isKeyHeld(1048578);
		int dx = 0;
		int dy = 0;
		if (left)
		{
			dx = -1280;
			if (TrapActor.scrollX > -2304)
				TrapActor.scrollX -= 256;
		}
		if (right)
		{
			dx = 1280;
			if (TrapActor.scrollX < 2304)
				TrapActor.scrollX += 256;
		}
		if (up)
		{
			dy = -1280;
			if (TrapActor.scrollY > -2304)
				TrapActor.scrollY -= 256;
		}
		if (down)
		{
			dy = 1280;
			if (TrapActor.scrollY < 2304)
				TrapActor.scrollY += 256;
		}
		if (!TrapActor.skipScroll)
		{
			if (dx == 0)
				TrapActor.scrollX = 0;
			else
				dx += TrapActor.scrollX;
			if (dy == 0)
				TrapActor.scrollY = 0;
			else
				dy += TrapActor.scrollY;
		}
		else
			TrapActor.skipScroll = false;
		// With no movement, shake mode alternates runs of 1-pixel steps left and right (and up and
		// down) as the counters cycle.
		if (dx == 0 && dy == 0 && TrapActor.shakeMode == 1)
		{
			if (++TrapActor.shakeX <= 0)
				dx = -256;
			else
			{
				dx = 256;
				if (TrapActor.shakeX > 8)
					TrapActor.shakeX = -8;
			}
			if (++TrapActor.shakeY <= 0)
				dy = -256;
			else
			{
				dy = 256;
				if (TrapActor.shakeY > 8)
					TrapActor.shakeY = -8;
			}
		}
		int newX = dx + Actor.controlledActor.x;
		int newY = dy + Actor.controlledActor.y;
		Actor.controlledActor.x = newX;
		Actor.controlledActor.y = newY;
		// The position is clamped to 0 through tiles.width and 0 through tiles.height after the >>
		// 8 shift.
		if (Actor.controlledActor.x >> 8 >= GameScreen.map.tiles.width)
			Actor.controlledActor.x = GameScreen.map.tiles.width << 8;
		if (Actor.controlledActor.x >> 8 < 0)
			Actor.controlledActor.x = 0;
		if (Actor.controlledActor.y >> 8 >= GameScreen.map.tiles.height)
			Actor.controlledActor.y = GameScreen.map.tiles.height << 8;
		if (Actor.controlledActor.y >> 8 < 0)
			Actor.controlledActor.y = 0;
		// Key 2048 ends control: the player's action and trigger are reset, the camera loses its
		// target, input is cleared and the controlled actor is removed.
		if (InputManager.isKeyPressed(2048))
		{
			GameScreen.player.setAction(0, -1, true);
			GameScreen.player.clearTrigger(-2147483616);
			Camera.target = null;
			InputManager.clear();
			Actor.controlledActor.destroy(false);
			Actor.controlledActor = null;
		}
	}

	public void paint(Graphics graphics)
	{
		// Class 32 draws its chain of links instead of the normal sprite.
		if (LevelData.classIds[this.typeIndex] == 32)
			this.drawChain(graphics);
		else
			super.paint(graphics);
	}

	public final byte[][] getSaveMapping()
	{
		// Returns the shared saved slot table plus an empty second row.
		return new byte[][] { Actor.savedSlots, new byte[0] };
	}
}
