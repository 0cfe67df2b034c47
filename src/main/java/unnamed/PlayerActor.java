/*
 * Drives the player character each frame: move runs the base Actor step, then handleHit, then
 * updateState, which calls one handler per state, then updateMotion and checkTargets. Handlers
 * read InputManager key masks and change behaviour in one of two ways: setAction sets the state
 * and a default action from the ActionTable.ACTION_IDS row with the same number as the state,
 * while changeAction swaps only the action. Other code sets the one-frame signals onBar,
 * swingTrigger and canLatch, and updateState clears them at its end; combo matching, moveMode and
 * the tilt accumulators are static, so every instance shares them. On top of walking and jumping
 * sit a bitmask combo matcher, a pendulum swing around pivotX/pivotY, ladder and ledge climbing,
 * pushing a target in state 19, and an identity swap that findTargetMove saves and restoreState
 * undoes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implementing ActionTable is what lets the body use ACTION_IDS without qualification, as
 * updateFollow does.
 */
public final class PlayerActor extends Actor implements ActionTable {

    /// <summary>
    /// 行走动作变体
    /// </summary>
    public static int moveMode;

    /**
     * Shared by every instance. paintEffect draws it at the player's pixel position, advances it
     * only while the player is drawn, and releases it and sets it to null once it reports
     * animation flag 4.
     */
    private static Animation effect;

    /**
     * Used as an animation flag number: setAction sets it on the animation when it enters state 24
     * with isChange.
     */
    public static final int STARTANIMNUM = 10;

    /**
     * Copied into stats[37], the budget that tryDefend spends one unit from per guard and refuses
     * to use once it reaches 0.
     */
    public short speed;

    /**
     * Tilt accumulators for updateTilt. Each key held moves them by 0x100 per frame, kept within
     * ±0x900 (1/256-pixel units). They are static, so the drift carries over between frames and
     * between entries into state 11.
     */
    private static int tiltX;
    public static int tiltY;

    /// <summary>
    /// 组合攻击时间窗
    /// </summary>
    public int comboWindow;

    /// <summary>
    /// 按键列表
    /// </summary>
    public static final int[][] inputMasks = new int[][] {
        { 16384, 16384 },
        { 16384, 16384, 16384 },
        { 16384, 16384, 16384 }
    };

    /// <summary>
    /// 连续动作列表
    /// </summary>
    public static final int[][] comboSteps = new int[][] {
        {35, 36},
        {-1, -1, -1}
    };

    /// <summary>
    /// 组合攻击数量
    /// </summary>
    public static final int comboCount = inputMasks.length;

    /// <summary>
    /// 组合状态集合
    /// </summary>
    public static int pendingInputs;

    /// <summary>
    /// 组合步骤计数
    /// </summary>
    public static byte comboIndex;

    /// <summary>
    /// 匹配到的组合索引
    /// </summary>
    public static int matchedCombo;

    /**
     * Four slots when a swap is active: actorIndex, actionId, typeIndex and health (stats[1]). A
     * null value means the player is in his own identity, which is why findTargetMove fills it
     * only when it is null.
     */
    public int[] savedState = null;
	
	/// <summary>
	/// 玩家挂在横杆上
	/// </summary>
	public boolean onBar;
	
	/**
	 * Fixed-point y that tryGrabBar and updateBarHang force the player to while he hangs from the
	 * bar.
	 */
	public int lockedY;
	
	/// <summary>
	/// 玩家限制位置
	/// </summary>
	public int minX;
	/**
	 * With minX, the fixed-point horizontal range of the bar. tryGrabBar clamps the player's x
	 * into it on grabbing; updateBarHang then keeps the box edges inside it.
	 */
	public int maxX;
	
	/**
	 * One-frame permission that tryLatchLedge needs; it is cleared after every updateState, so it
	 * must be set again each frame.
	 */
	public boolean canLatch;
	
	/**
	 * Pixel rows of the ledge's top and bottom. tryLatchLedge shifts them by 8 to place y, and
	 * updateLedge compares them with the box bottom edge.
	 */
	public int ledgeMinY;
	public int ledgeMaxY;
	/**
	 * ledgeX is already fixed-point, since it is assigned to x directly. ledgeFacing goes to
	 * setFacing when latching.
	 */
	public int ledgeX;
	public int ledgeFacing;
	
	/**
	 * Once pumpLevel reaches this value while lengthening, updateSwing drops the player off the
	 * rope.
	 */
	public int swingLimit;
	
	/**
	 * pumping gates the up/down keys in updateSwing. pumpLevel is the radius in pixels: shifted by
	 * 8 for the polar offset, never below 5 when shortened, and +5 per frame when lengthened.
	 */
	public boolean pumping;
	public int pumpLevel;
	
    // 公开字段
    public int swingVelocity;
    /**
     * Added to swingVelocity on every pendulum step. updatePendulum flips its sign when the swing
     * passes angle 64 after a turn, so it works as the pull back toward 64.
     */
    public int swingAccel = 2;
    /**
     * Fixed-point pivot. updateSwing places the player at the pivot plus a polar offset each
     * frame.
     */
    public int pivotX;
    public int pivotY;
    /**
     * Kept within 0..128 by updatePendulum; initSwing pairs 64 with the player placed straight
     * below the pivot.
     */
    public int swingAngle;
    /**
     * One-frame signal checked by tryStartSwing and cleared at the end of updateState.
     */
    public boolean swingTrigger;
    public int ropeIndex;
    /**
     * True means the pendulum is at rest: updatePendulum does nothing, and the next push starts
     * from ±8.
     */
    public boolean firstSwing = true;
    /**
     * These allow one push per direction per half swing. updateSwing consumes them, and
     * updatePendulum and initSwing set both again.
     */
    public boolean leftPending;
    public boolean rightPending;
    /**
     * The direction of travel as updatePendulum sees it: with swingLeft set, velocity is expected
     * to be positive, and reaching 0 or less counts as a turn.
     */
    public boolean swingLeft;
    /**
     * Set on a turn; the next crossing of angle 64 uses it to flip swingAccel once and then clears
     * it.
     */
    public boolean swingTurned;
    /**
     * Cap on |swingVelocity|. swingStep is the magnitude swingAccel gets when a push starts from
     * rest or the swing starts.
     */
    public int swingMaxVel = 15;
    public int swingStep = 2;

	/**
	 * Starts the player in the idle state with its default action and no identity swap active. It
	 * refills stats[37] from GameScreen.player.speed and sets the variant from the current level
	 * number.
	 */
	public final void init() {
        super.init();
        this.flags |= 0x1000001;
        this.resetTiming();
        this.setAction(0, -1, true);
        this.savedState = null;
        GameScreen.player.stats[37] = GameScreen.player.speed;
        this.setVariant(GameScreen.currentLevel);
	}

    /**
     * Sets every stat to zero before writing the defaults, so no value from an earlier run
     * survives a new game.
     */
    public final void resetForNewGame() {
        int i;
        for (i = 0; i < this.stats.length; i++) {
            this.stats[i] = 0;
        }
        this.setVariant(1);
        // stats[34] picks the stateCodes row that updateCrouch and updateStrike read; 0 selects
        // the first row.
        this.stats[33] = 1;
        this.stats[34] = 0;
        this.speed = 10;
        this.stats[37] = this.speed;
        // Health comes from the player's record; a continue (gameMode 1) takes the saved stats.
        this.stats[1] = this.stats[2] = this.readParam(5);
        // The restore runs after all defaults are written, so saved values override them and any
        // stat the save does not cover keeps its default.
        if (GameScreen.gameMode == 1) {
            GameScreen.gameData.restore(this.stats);
        }
    }

    /**
     * Every state change passes through here; setAction calls it first.
     */
    public final boolean setState(int key) {
        super.setState(key);
        // Flag bit 1 is kept only in states 0, 1 and 2 with no target; -2 is ~1, so every other
        // state clears it.
        if ((key == 1 || key == 0 || key == 2) && this.target == null) {
            this.flags |= 1;
        } else {
            this.flags &= -2;
        }
        this.cameraLookAhead = 1548;
        switch (key) {
            // Entering state 26 by any path runs initSwing, which moves the player under the
            // pivot. tryStartSwing depends on this after it picks its action.
            case 26:
                this.initSwing();
                return true;
        }
        return true;
    }

    /**
     * Sets the state, then, when isChange is true, the state's default action. Every call clears
     * airControl, so code that needs air control in the new state sets it afterwards or calls
     * setState and changeAction directly, as tryFall does. With isChange false only the state (and
     * the optional animation flag actionId) change and the current action stays. A state missing
     * from the switch, such as 3, 4 or 16, also keeps its current action.
     */
    public final boolean setAction(int key, int actionId, boolean isChange) {
        this.setState(key);
        this.airControl = false;
        if (actionId != -1) {
            this.animation.setFlag(actionId);
        }
        if (isChange) {
            switch (key) {
                case 0:
                    this.changeAction(ActionTable.ACTION_IDS[0][0]);
                    return true;
                case 1:
                    // moveMode picks the walk variant: 1 gives ACTION_IDS[1][1], 3 gives [1][2],
                    // and any other value gives [1][0]. handleMoveInput sets it just before
                    // calling here.
                    if (moveMode == 1) {
                        this.changeAction(ActionTable.ACTION_IDS[1][1]);
                    } else if (moveMode == 3) {
                        this.changeAction(ActionTable.ACTION_IDS[1][2]);
                    } else {
                        this.changeAction(ActionTable.ACTION_IDS[1][0]);
                    }
                    return true;
                case 2:
                    this.changeAction(ActionTable.ACTION_IDS[2][0]);
                    return true;
                case 5:
                    this.changeAction(ActionTable.ACTION_IDS[5][0]);
                    return true;
                case 6:
                    this.changeAction(ActionTable.ACTION_IDS[6][1]);
                    return true;
                case 9:
                    // Crouching from ACTION_IDS[22][0] uses the special crouch [9][7]; updateClimb
                    // looks for [9][7] to send the player back to state 22.
                    if (this.actionId == ActionTable.ACTION_IDS[22][0]) {
                        this.setActionEx(ActionTable.ACTION_IDS[9][7], 1, 1);
                    } else {
                        this.changeAction(ActionTable.ACTION_IDS[9][2]);
                    }
                    return true;
                case 10:
                    // A landing right after action [6][4] uses the second landing action; either
                    // one is timed with 8.
                    if (this.actionId == ActionTable.ACTION_IDS[6][4]) {
                        this.setActionTimed(ActionTable.ACTION_IDS[10][1], 8, -1);
                    } else {
                        this.setActionTimed(ActionTable.ACTION_IDS[10][0], 8, -1);
                    }
                    return true;
                case 11:
                    this.changeAction(ActionTable.ACTION_IDS[11][0]);
                    return true;
                case 12:
                    this.changeAction(ActionTable.ACTION_IDS[12][0]);
                    return true;
                case 13:
                    this.changeAction(ActionTable.ACTION_IDS[13][0]);
                    return true;
                case 14:
                    this.changeAction(ActionTable.ACTION_IDS[14][0]);
                    return true;
                case 18:
                    this.changeAction(ActionTable.ACTION_IDS[18][0]);
                    return true;
                case 22:
                    this.changeAction(ActionTable.ACTION_IDS[22][0]);
                    return true;
                case 24:
                    this.animation.setFlag(STARTANIMNUM);
                    this.changeAction(ActionTable.ACTION_IDS[24][1]);
                    return true;
                case 28:
                    this.changeAction(ActionTable.ACTION_IDS[28][0]);
                    return true;
                case 29:
                    // The animation is rebuilt from LevelData for the current typeIndex because
                    // findTargetMove and restoreState change typeIndex just before they enter
                    // state 29.
                    this.animation = new Animation(LevelData.animations[this.typeIndex], this.x >> 8, this.y >> 8);
                    this.changeAction(ActionTable.ACTION_IDS[29][0]);
                    return true;
                default:
                    return true;
            }
        }
        return true;
    }

    /**
     * Returns 4194312 when isRight differs from the -2147483647 trigger bit, otherwise 2097156, so
     * getMoveKeys(true) and getMoveKeys(false) always give the two different masks. For example,
     * with the trigger clear, true gives 4194312 and false gives 2097156; with it set, the two
     * swap.
     */
    public final int getMoveKeys(boolean isRight) {
        if (isRight ^ this.checkTrigger(-2147483647)) {
            return 4194312;
        }
        return 2097156;
    }

    /**
     * Both branches return 16512, so the result never depends on isJump or the trigger.
     */
    public final int getActionKey(boolean isJump) {
        if (isJump != this.checkTrigger(-2147483647)) {
            return 16512;
        }
        return 16512;
    }

    /**
     * Sets flashTimer to 12 only when the base class reports a hit; the return value is exactly
     * super's.
     */
    public final boolean onHurt(int item) {
        return super.onHurt(item) && ((this.flashTimer = 12) != 0 || true);
    }

    /**
     * matchCombo runs first, so a combo key pressed this frame is matched before any state handler
     * looks at input.
     */
    private void updateState() {
        this.matchCombo();
        // States not listed here, such as 7, 8, 17, 20, 21 and 27, get no per-state logic, yet the
        // one-frame signals below are still cleared.
        switch (this.state) {
            case 0:
                this.updateIdle();
                this.playEffect(0);
                this.findTargetMove();
                break;
            case 1:
                this.updateWalk();
                this.playEffect(0);
                this.findTargetMove();
                break;
            case 2:
                this.updateFall();
                this.playEffect(0);
                this.findTargetMove();
                break;
            case 3:
                this.updateGrab();
                this.findTargetMove();
                break;
            case 4:
                // The death state has no effect spawn and no identity-swap check.
                this.updateDeath();
                break;
            case 5:
                this.updateStun();
                this.playEffect(0);
                break;
            case 6:
                this.updateJump();
				this.playEffect(0);
				this.findTargetMove();
                break;
            case 9:
                this.updateCrouch();
				this.playEffect(0);
                this.findTargetMove();
                break;
            case 10:
                this.updateLanding();
				this.playEffect(0);
                this.findTargetMove();
                break;
            case 11:
                this.updateTilt();
                break;
            case 12:
                this.updateRecover();
				this.playEffect(0);
                this.findTargetMove();
                break;
            case 13:
                this.updateHang();
				this.findTargetMove();
                break;
            case 14:
                this.updateLedgeHang();
				this.playEffect(0);
                break;
            case 15:
                this.updateLedgeClimb();
				this.playEffect(0);
                break;
            case 16:
                this.updateCombo();
				this.playEffect(0);
                break;
			case 18:
				this.updateBarHang();
				this.playEffect(0);
				break;
			case 19:
				this.updateFollow();
				break;
            case 22:
                this.updateStrike();
                break;
            case 23:
                this.updateDrop();
				this.playEffect(0);
                break;
            case 24:
                this.updateLadder();
				this.playEffect(0);
                break;
			case 25:
				this.updateLedge();
				this.playEffect(0);
				break;
			case 26:
				this.updateSwing();
				this.playEffect(0);
				break;
			case 28:
				this.updateGuard();
				this.playEffect(0);
				break;
            case 29:
                this.updateReturn();
				break;
        }
		
		// These one-frame signals are set by other code during the frame and cleared after every
		// update, so a latch, swing or bar hang must be signalled again each frame.
		this.onBar = false;
		this.swingTrigger = false;
		this.canLatch = false;
    }

    /// <summary>
    /// 角色死亡动作结束处理
    /// </summary>
    private void updateDeath() {
        if(this.actionId == ActionTable.ACTION_IDS[4][0] && this.animation.hasFlag(4)) {
            if(readParam(16402) == 1) {
                this.restoreState();
            } else {
                GameScreen.unloadLevel(true);
                GameScreen.changeScreen(23);
                InputManager.clear();
            }
        }
    }

    /// <summary>
    /// 角色移动控制
    /// </summary>
    /// <returns></returns>
    private boolean handleMoveInput() {
        if (!InputManager.isKeyHeld(this.getMoveKeys(true)) && !InputManager.isKeyPressed(this.getMoveKeys(true))) {
            if (InputManager.isKeyHeld(524289)) {
                if (this.actionId != ActionTable.ACTION_IDS[0][2]) {
                    moveMode = 1;
                    this.changeAction(ActionTable.ACTION_IDS[0][2]);
                }
            } else if (this.actionId == ActionTable.ACTION_IDS[0][2]) {
                this.changeAction(ActionTable.ACTION_IDS[0][0]);
            }
            if (InputManager.isKeyPressed(32)) {
                this.setFacing(-1);
                moveMode = 1;
                this.setAction(1, -1, true);
                return true;
            }
            if (InputManager.isKeyPressed(64)) {
                this.setFacing(1);
                moveMode = 1;
                this.setAction(1, -1, true);
                return true;
            }
            if (InputManager.isKeyPressed(256)) {
                this.setFacing(-1);
                moveMode = 3;
                this.setAction(1, -1, true);
                return true;
            }
            if (InputManager.isKeyPressed(512)) {
                this.setFacing(1);
                moveMode = 3;
                this.setAction(1, -1, true);
                return true;
            }
            return false;
        }
        moveMode = 0;
        this.setAction(1, -1, true);
        return true;
    }

    /// <summary>
    /// 角色下落动作控制
    /// </summary>
    /// <returns></returns>
    private boolean handleDownInput() {
        if (InputManager.isKeyReleased(this.getMoveKeys(true))) {
            this.setAction(2, -1, true);
            return true;
        }
        return false;
    }

    /**
     * Only the key opposite the facing (getMoveKeys(false)) turns the player. In updateIdle a true
     * result skips the crouch, move and jump checks for that frame.
     */
    private boolean handleTurnInput() {
        if (!InputManager.isKeyHeld(this.getMoveKeys(false)) && !InputManager.isKeyPressed(this.getMoveKeys(false))) {
            return false;
        }
        this.turnAround();
        return true;
    }

    /// <summary>
    /// 角色跳跃控制
    /// </summary>
    /// <returns></returns>
    private boolean handleJumpInput() {
        if (this.state == 0) { //idle状态
            if (InputManager.isKeyPressed(16512) || InputManager.isKeyHeld(16512)) {
                moveMode = 1;
                this.setAction(6, -1, true);
                this.velocityX = 0;
                return true;
            }
        } else if (this.state == 1) { //walking状态
            if (InputManager.isKeyPressed(16512) || InputManager.isKeyHeld(16512)) {
                moveMode = 1;
                this.setAction(6, -1, true);
                this.velocityX = 0;
                return true;
            }
        } else if (this.state == 2 && (InputManager.isKeyPressed(this.getActionKey(true)) || InputManager.isKeyHeld(this.getActionKey(true)))) {
            this.setAction(6, -1, false);
            return true;
        }
        return false;
    }

    /**
     * A press or hold of 1048578 crouches and resets moveMode to 0, so the walk after standing up
     * uses the default variant.
     */
    private boolean handleCrouchInput() {
        if (!InputManager.isKeyPressed(1048578) && !InputManager.isKeyHeld(1048578)) {
            return false;
        }
        moveMode = 0;
        this.setAction(9, -1, true);
        return true;
    }

    /**
     * Starts a fall: when not pinned it always enters the fall action with air control.
     * On the ground it only drops through when crouching on tile 17 with down pressed, nudging the
     * player 16 pixels (4096) down so the tile no longer supports them.
     */
    private boolean tryFall() {
        if (!this.pinned) {
            this.airControl = true;
            this.setState(6);
            this.changeAction(ActionTable.ACTION_IDS[6][10]);
            return true;
        }
        // Tile under the feet, in 16-pixel tiles: the row uses the pixel below y. For example, a
        // pixel position of (40, 95) gives tile (2, 6), since 40/16 = 2 and 96/16 = 6.
        int tileX = (this.x >> 8) / 16;
        int tileY = ((this.y >> 8) + 1) / 16;
        if (this.state == 9 && GameScreen.map.tiles.getTile(tileX, tileY) == 17) {
            if (InputManager.isKeyPressed(1048578)) {
                this.stationary = false;
                this.y += 4096;
                this.airControl = true;
                this.setState(6);
                this.changeAction(ActionTable.ACTION_IDS[6][10]);
                return true;
            }
        }
        return false;
    }

    /** 
     * <summary>
     * 角色特效绘制
     * </summary>
     * 
     * @param graphics 
     */
    private void paintEffect(Graphics graphics) {
        if (effect != null) {
            effect.setPosition(this.x >> 8, this.y >> 8);
            effect.paint(graphics, null);
            effect.update();
            if (effect.hasFlag(4)) {
                effect.release();
                effect = null;
            }
        }
    }

    /// <summary>
    /// 角色站立状态逻辑
    /// </summary>
    private void updateIdle() {
        int standActionId = ActionTable.ACTION_IDS[0][0];
        int runActionId = ActionTable.ACTION_IDS[0][1];
        int inverseActionId = ActionTable.ACTION_IDS[0][2];

        if (this.actionId != standActionId && this.actionId != inverseActionId && this.actionId != runActionId) {
            this.changeAction(standActionId);
        }

        if (this.tryFall()) return;
        if (this.tryGrabEnemy()) return;
        if (this.tryDefend()) return;
        if (this.tryClimbUpLadder()) return;
        if (this.tryClimbDownLadder()) return;

        if (this.actionId == standActionId ||
            this.actionId == inverseActionId) {
            if (this.actionId == standActionId) {
                moveMode = 0; // 重置移动模式
            }
            this.timer += getTimeStep(); // 累积计时器

            // Turning takes priority over crouching, and crouching over moving and jumping. Move
            // and jump both run, and jump comes second, so a jump press in the same frame replaces
            // the walk that move just started.
            if (!this.handleTurnInput()) {
                if (!this.handleCrouchInput()) {
                    // 移动控制
                    this.handleMoveInput();
                    // 跳跃控制
                    this.handleJumpInput();
                }
            }
        } else if (this.actionId == runActionId &&
                    this.animation.hasFlag(4)) {
            // When action [0][1] finishes, a released forward key leads to state 2; otherwise the
            // player goes back to standing.
            if (!this.handleDownInput()) {
                this.changeAction(standActionId);
            }
        }
    }

    /// <summary>
    /// 角色跑动状态逻辑
    /// </summary>
    private void updateWalk() {
        int runActionId = ActionTable.ACTION_IDS[1][0]; 
        int runActionId2 = ActionTable.ACTION_IDS[1][1];
        
        if (this.tryFall()) return;
        if (this.tryGrabEnemy()) return;
        if (this.tryDefend()) return;
        if (this.handleCrouchInput()) return;

        if (this.actionId == 111) {
            boolean isShiftKey = false;
            if (InputManager.isKeyHeld(256)) 
            {
                isShiftKey = true;
            }
            if (InputManager.isKeyHeld(512)) 
            {
                isShiftKey = true;
            }
            if (!isShiftKey) 
            {
                this.setAction(0, -1, true);
                return;
            }
        }
        if (this.actionId == runActionId2) {
            boolean kEY_DART = false;
            if (InputManager.isKeyHeld(32)) 
            {
                kEY_DART = true;
            }
            if (InputManager.isKeyHeld(64)) 
            {
                kEY_DART =  true;
            }
            if (!kEY_DART) 
            {
                this.setAction(0, -1, true);
                return;
            }
        }
        if (this.actionId == runActionId) {
            if (!InputManager.isKeyHeld(this.getMoveKeys(true))) {
                this.setAction(0, -1, true);
                return;
            }

            // Only the default walk can jump straight from walking; the other two variants just
            // check their keys.
            this.handleJumpInput();
        }
    }

    /// <summary>
    /// 角色跳跃状态逻辑
    /// </summary>
    private void updateFall() {
        this.timer += getTimeStep();
        
        int fallActionId = ActionTable.ACTION_IDS[2][0];
        int landActionId = ActionTable.ACTION_IDS[2][1];
        int highJumpId   = ActionTable.ACTION_IDS[2][2];
        
        if (this.tryFall()) return;
        if (this.tryGrabEnemy()) return;
        if (this.handleCrouchInput()) return;

        if (this.actionId == fallActionId) {
            // The press is checked before handleJumpInput, so a fresh press gives [2][2], while
            // handleJumpInput, which also accepts a held key, handles a key that stays down.
            if (InputManager.isKeyPressed(16512)) {
                this.changeAction(highJumpId);
                return;
            }
            
            if (this.handleJumpInput()) return;
            
            // 计时器触发切换
            if (this.timer >= 10) {
                this.timer = 0;
                this.changeAction(landActionId);
            }
        } else if (this.actionId == landActionId || this.actionId == highJumpId) {
            if (this.actionId == landActionId) {
                if (InputManager.isKeyPressed(16512)) {
                    this.changeAction(highJumpId);
                    return;
                }
                if (this.handleJumpInput()) return;
            }
            
            // 动画结束状态
            if (this.animation.hasFlag(4)) {
                this.setAction(0, -1, true);
            }
            
            if (this.actionId == highJumpId) {
                this.advanceAnim(); 
            }
        } 
    }

    /**
     * After switching to [9][1], InputManager.clear() resets the input state, so the same press is
     * not seen again this frame.
     */
    private boolean tryBreakInput() {
        if (InputManager.isKeyPressed(524289)) {
            this.changeAction(ActionTable.ACTION_IDS[9][1]);
            InputManager.clear();
            return true;
        }
        return false;
    }

    /// <summary>
    /// 角色蹲下逻辑
    /// </summary>
    private void updateCrouch() {
        
        int standActionId = ActionTable.ACTION_IDS[9][0];
        int glanceActionId = ActionTable.ACTION_IDS[9][1];
        int bombActionId = ActionTable.ACTION_IDS[9][2];
        int fireActionId = ActionTable.ACTION_IDS[9][3];
        int hurt2ActionId = ActionTable.ACTION_IDS[9][4];
        int turnActionId = ActionTable.ACTION_IDS[9][5];
        int runActionId = ActionTable.ACTION_IDS[9][6];
        short attackActionId = stateCodes[this.stats[34]][4];
        int riseActionId = ActionTable.ACTION_IDS[9][8];
        
        if (this.tryFall()) return;
        if (this.tryClimbDownLadder()) return;
        this.tryDefend();

        if (this.actionId == bombActionId) {
            if (this.animation.hasFlag(4)) {
                this.changeAction(standActionId);
            }
        } else if (this.actionId == glanceActionId) {
            // When the glance [9][1] finishes, updateClimb decides between standing and state 22,
            // or staying crouched if something is overhead.
            if (this.animation.hasFlag(4)) {
                this.updateClimb();
            }
        } else if (this.actionId == standActionId) {
            if (this.actionId == standActionId) {
                this.animation.clearFlag(1);
            }

            // In the base crouch, a press of the back key turns. Releasing forward plays [9][6],
            // which ends in idle, and holding forward keeps [9][3], which lasts only while forward
            // is held. The release test comes first, so the hold branch runs only in frames
            // without a release.
            if (!this.tryBreakInput()) {
                if (InputManager.isKeyPressed(this.getMoveKeys(false))) {
                    this.turnAround();
                } else if (InputManager.isKeyReleased(this.getMoveKeys(true))) {
                    this.animation.clearFlag(1);
                    this.changeAction(runActionId);
                } else if (InputManager.isKeyHeld(this.getMoveKeys(true))) {
                    this.animation.clearFlag(1);
                    this.changeAction(fireActionId);
                }
            }
        } else if (this.actionId == fireActionId) {
            if (!InputManager.isKeyHeld(this.getMoveKeys(true))) {
                this.changeAction(standActionId);
            }
        } else if (this.actionId == hurt2ActionId) {
            if (this.animation.hasFlag(4)) {
                this.changeAction(standActionId);
            }
        } else if (this.actionId == turnActionId) {
            if (this.animation.hasFlag(4)) {
                this.changeAction(standActionId);
            }
			this.advanceAnim();
        } else if (this.actionId == runActionId) {
            if (this.animation.hasFlag(4)) {
                this.setAction(0, -1, true);
            }
        } else if (this.actionId == attackActionId) {
            if (this.animation.hasFlag(4)) {
                this.changeAction(standActionId);
            }
            this.playEffect(0);
        } else if (this.actionId == riseActionId) {
            if(this.animation.hasFlag(4)) {
                this.changeAction(standActionId);
            }
        }
    }

    /// <summary>
    /// 角色抓人逻辑
    /// </summary>
    /// <returns></returns>
    private boolean tryGrabEnemy() {
        this.stats[36] = 30;
        Actor actor;
        if ((this.state == 0 || this.state == 1) && (actor = this.findActor(-1, 1, 240, 0, 0)) != null) {
            if (this.checkActorFlags(actor.actorIndex, -2147483520) || !this.isInFront(actor) || Math.abs(this.x - actor.x) >= this.stats[36] << 8 || Math.abs(this.y - actor.y) >= 16) {
                return false;
            }
            if (InputManager.isKeyPressed(16512) || InputManager.isKeyHeld(16512)) {
                this.setState(3);
                this.resetCombo(1);
                this.matchCombo();
                this.advanceCombo();
                return true;
            }
        }
        return false;
    }

    /**
     * Both branches return to idle once the animation finishes, whichever action is playing.
     */
    private void updateReturn() {
		boolean animFinished = this.animation.hasFlag(4);
        if (this.actionId != ActionTable.ACTION_IDS[29][0]) {
            if (animFinished) {
                this.setAction(0, -1, true);
            }
        } else if (animFinished) {
            this.setAction(0, -1, true);
		}
    }

    /**
     * Each finished combo step either moves to the next one through advanceCombo or ends the grab.
     * The trigger is cleared after advanceCombo, so a trigger set during a step lets the following
     * step start, and each later step needs it set again.
     */
    private void updateGrab() {
        if (this.tryFall()) return;
        if (this.animation.hasFlag(4)) {
            if (!this.advanceCombo()) {
                this.setAction(0, -1, true);
            }
            this.clearTrigger(1073807360);
        }
        this.advanceAnim();
    }

    private void updateHang() {
        if (this.tryFall()) return;
        if (this.animation.hasFlag(4)) {
            this.setAction(0, -1, true);
        }
        this.advanceAnim();

    }

    private void updateStun() {
        if (this.animation.hasFlag(4)) {
            this.setAction(0, -1, true);
        }

    }

    /**
     * Runs before updateState, so a hit decides the state before any input handling. Zero or less
     * health kills; a jump or crouch keeps its state and plays a hurt action; anything else stuns,
     * and skipIdle suppresses the stun action. Both the hit trigger and skipIdle are cleared, so
     * one hit is handled once.
     */
    public final void handleHit() {
        if (!this.checkTrigger(1074790400)) {
            return;
        }
        if (this.stats[1] <= 0) {  //stats[1]代表生命值
            this.setState(4);
            this.changeAction(ActionTable.ACTION_IDS[4][0]);
        } else if (this.state == 6) {
            this.changeAction(ActionTable.ACTION_IDS[6][9]);
        } else if (this.state == 9) {
            this.changeAction(ActionTable.ACTION_IDS[9][4]);
        } else {
            this.setState(5);
            if (!this.skipIdle) {
                this.changeAction(ActionTable.ACTION_IDS[5][0]);
            }
        }
        this.clearTrigger(1074790400);
        this.skipIdle = false;
    }

    private void updateMomentum() {

        // While falling, accel goes up by 256 unless it is exactly 256: from 0 it becomes 256 and
        // then stays there.
        if (this.velocityY > 0) {
            this.accel = this.accel == 256 ? 256 : this.accel + 256;
        }

        // During the first four time steps of a rise, actions [6][1] and [6][3] add half of accel
        // to the upward speed, so the jump is damped early. With accel 256 that adds 128 per
        // frame.
        if (this.velocityY <= 0 && this.timer < 4 * getTimeStep()) {
            if (this.actionId == ActionTable.ACTION_IDS[6][1]) {
                this.velocityY += this.accel >> 1;
            } else if (this.actionId == ActionTable.ACTION_IDS[6][3]) {
                this.velocityY += this.accel >> 1;
            }
        }
    }

    /**
     * The back key turns the player except during action [3][3]; forward sets a steady 2048 (8
     * pixels per frame) in the facing direction.
     */
    private void updateFacing() {
        if (InputManager.isKeyPressed(this.getMoveKeys(false)) && this.actionId != ActionTable.ACTION_IDS[3][3]) {
            this.turnAround();
        }

        if (InputManager.isKeyPressed(this.getMoveKeys(true)) || InputManager.isKeyHeld(this.getMoveKeys(true))) {
            this.velocityX = this.facing() * 2048;
        }
    }

    /**
     * When air control takes over for the frame, only flag 8 is cleared. Otherwise, presses of
     * 2097156 and 4194312 shift x by 8 pixels once per press. A guard may start, and at the top of
     * [6][1] (velocityY no longer negative) the trigger is cleared and the stop action [6][2]
     * begins.
     */
    private void updateJump() {
        int runActionId = ActionTable.ACTION_IDS[6][1];
        int stopActionId = ActionTable.ACTION_IDS[6][2];
        int hit1 = ActionTable.ACTION_IDS[6][9];
        
        if (this.updateAirControl()) {
            this.animation.clearFlag(8);
            return;
        }
        // 判断移动方向
        if (InputManager.isKeyPressed(2097156)) { // 左移
            this.x -= 2048;
        }
        if (InputManager.isKeyPressed(4194312)) { // 右移
            this.x += 2048;
        }

        this.tryDefend();
        
        if (this.actionId == runActionId) {
            if (this.actionId != ActionTable.ACTION_IDS[6][0]) {
                this.airControl = true;
            }
            if (this.velocityY >= 0) {
                this.clearTrigger(1077936128);
                this.animation.setFlag(8);
                this.changeAction(stopActionId);
                return;
            }
        } else if (this.actionId == hit1) {
            if (this.animation.hasFlag(4)) {
                // Once the airborne hurt action ends, tryFall picks the next state: the fall
                // action if unsupported, otherwise the drop-through check.
                this.tryFall();
            }
        }
    }

    /**
     * pinned is the support flag (updateGrab(TrapActor) sets it on landing on a platform). While
     * it is set, air control ends and the landing state begins.
     */
    private boolean tryLand() {
        if (this.pinned) {
            this.airControl = false;
            this.setAction(10, -1, true);
            return true;
        }
        return false;
    }

    /**
     * Air-control chain used while airControl is set; the checks run in priority order and the
     * first one that takes over returns true, so the later ones and the normal steering are
     * skipped for this frame.
     */
    private boolean updateAirControl() {
        if (!this.airControl) {
            return false;
        }
        // Falling speed is capped at 4096 (16 pixels per frame), and accel is zeroed so it stops
        // adding; updateMomentum then rebuilds it to 256.
        if (this.velocityY >= 4096) {
            this.velocityY = 4096;
            this.accel = 0;
        }

        if (this.tryLand())  {
            return true;
        }
        if (this.tryGrabLedge()) {
            return true;
        }
		 if (this.tryGrabBar()) {
			 return true;
		 }
	    if (this.tryLatchLedge()) {
		    return true;
	    }
		 if (this.tryStartSwing()) {
			return true;
		}
        // Steering and the rise damping run only when none of the five checks above took over.
        this.updateFacing();
        this.updateMomentum();

        // Hitting a ceiling while rising stops the vertical speed and reports a takeover, so
        // updateJump skips its own nudges that frame.
        if (this.velocityY <= 0 && this.blockedAbove) {
            this.velocityY = 0;
            return true;
        }
        return false;
    }

    private void updateLanding() {
        if (this.tryFall()) {
            return;
        }
        if (this.animation.hasFlag(4)) {
            this.setAction(0, -1, true);
        }

    }

    /**
     * [11][0] plays once and then becomes [11][1], the free-moving pose. There, each held
     * direction adds a fixed 0x200 plus its tilt accumulator. For example, after three frames
     * holding 2097156 from rest, tiltX is -0x300 and velocityX is -0x500. Vertical speed is capped
     * at ±0x800, but horizontal speed only in the facing direction.
     */
    private void updateTilt() {
        int idleId = ActionTable.ACTION_IDS[11][0];
        int aerialId = ActionTable.ACTION_IDS[11][1];
        
        if (actionId == idleId) {
            // 动画结束时才进行状态转换
            if (animation.hasFlag(4)) {
                this.changeAction(aerialId);
            }
        } else if (this.actionId == aerialId) {
            if (InputManager.isKeyPressed(this.getMoveKeys(false))) { // 反向键
                this.turnAround();
            }

            // 动态控制移动方向
            boolean isMovingLeft = InputManager.isKeyHeld(2097156);
            boolean isMovingRight = InputManager.isKeyHeld(4194312);
            boolean isJumping = InputManager.isKeyHeld(524289);
            boolean isDescending = InputManager.isKeyHeld(1048578);
            int velX = 0, velY = 0;

            if (isMovingLeft) {
                velX = -0x200; // 向左加速
                if (tiltX > -0x900) {
                    tiltX -= 0x100;
                }
            } 
            if (isMovingRight) {
                velX = 0x200; // 向右加速
                if (tiltX < 0x900) {
                    tiltX += 0x100;
                }
            } 
            if (isJumping) {
                velY = -0x200; // 向上加速
                if (tiltY > -0x900) {
                    tiltY -= 0x100;
                }
            } 
            if (isDescending) {
                velY = 0x200; // 向下加速
                if (tiltY < 0x900) {
                    tiltY += 0x100;
                }
            } 
				
            velocityX = velX + tiltX;
            velocityY = velY + tiltY;

            // 限制最大移动速度
            if (this.velocityY >= 0x800) {
                this.velocityY = 0x800;
            } else if (this.velocityY <= -0x800) {
                this.velocityY = -0x800;
            }

            if (this.velocityX * this.facing() >= 0x800) {
                this.velocityX = 0x800 * this.facing();
            }
            
            // Without the forward key all horizontal speed is dropped, even though tiltX has
            // already changed, so the player only moves forward.
            if ((!InputManager.isKeyHeld(this.getMoveKeys(true))) && 
				(!InputManager.isKeyPressed(this.getMoveKeys(true))))
			{
				this.velocityX = 0;
			}

            // 上下键都未按下时停止纵向移动
            if (!InputManager.isKeyHeld(524289) && !InputManager.isKeyPressed(524289)
                    && !InputManager.isKeyHeld(1048578) && !InputManager.isKeyPressed(1048578)) {
				this.velocityY = 0;
            }

            // Key 16 leaves tilt only when tryFall does not take over; since tryFall always takes
            // over when unsupported, this exit to idle happens only while pinned.
            if (InputManager.isKeyPressed(16) && !this.tryFall()) {
				this.setAction(0, -1, true);
            }
        }
    }

    private void updateRecover() {
        if (this.animation.hasFlag(4)) {
            this.setAction(0, -1, true);
        }
    }

    /**
     * Pushing a target in state 19. In [19][0], holding a direction key toward the target (left
     * while right of it, or right while left of it) starts [19][2]; any other direction key
     * returns to idle. Either way followBox2 keeps the player against the target, and releasing
     * the keys ends the push. In [19][2], stopping, or letting go of the key for the facing
     * direction, ends the push: the player is placed beside the target with zero speed.
     */
    private void updateFollow() {
	    if (this.actionId == ActionTable.ACTION_IDS[19][0]) {
		    // 当方向键按下时
		    if (InputManager.isKeyHeld(2097156) ||
			    InputManager.isKeyHeld(4194312)) 
			{
			boolean isLeftHeld = InputManager.isKeyHeld(2097156);
			boolean isFacingTarget = isLeftHeld && this.x > this.target.x ||
			                          (!isLeftHeld && this.x < this.target.x);

			if(isFacingTarget) {
				this.changeAction(ActionTable.ACTION_IDS[19][2]);
			} else {
				setAction(0, -1, true);
			}
			this.followBox2();
			return;
		} else if (InputManager.anyKeyReleased()) {
			setAction(0, -1, true);
			return;
		}
	    } else if (this.actionId == ActionTable.ACTION_IDS[19][2]) {
		    followBox2();
		    if (this.target != null) {
				if (velocityX == 0 ||
					(actionId == ACTION_IDS[19][2] &&
					((facing() == -1 && !InputManager.isKeyHeld(2097156)) || (facing() == 1 && !InputManager.isKeyHeld(4194312)))))
				{
					setAction(0, -1, true);
					computeBounds(1, boxA);
					placeBeside(null, boxA);
					velocityX = 0;
				}
			}
		}
	}

    /// <summary>
    /// 重置连击输入
    /// </summary>
    /// <param name="key"></param>
    public final void resetCombo(int key) {
        this.comboWindow = 12;
        matchedCombo = -1;
        pendingInputs = 0;
        if (key == -1) {
            pendingInputs = -1;
        } else {
            pendingInputs |= key;
        }
        comboIndex = 0;
    }

    /// <summary>
    /// 攻击连击检测
    /// </summary>
    public final void matchCombo() {
        if (this.comboWindow <= 0) {
            return;
        }

        this.comboWindow--;

        for (int index = 0; index < comboCount; index++) {
            if ((pendingInputs & (1 << index)) != 0 &&
                InputManager.isKeyPressed(inputMasks[index][comboIndex])) {
                matchedCombo = index;
				System.out.println("index = " + index);
                for (int i = 0; i < comboCount; i++) {
                    if (index != i &&
                        (pendingInputs & (1 << i)) != 0 &&
                        (!InputManager.isKeyPressed(inputMasks[i][comboIndex]) || comboIndex >= inputMasks[i].length - 1)) {
                        pendingInputs &= ~(1 << i);
                    }
                }
                // A window of -1 closes matching until advanceCombo or resetCombo reopens it with
                // 12 frames.
                this.comboWindow = -1;
                return;
            }
        }
    }

    /// <summary>
    /// 进行连击转换
    /// </summary>
    /// <returns></returns>
    public final boolean advanceCombo() {
        if (matchedCombo < 0) {
            return false;
        }

        if (!this.checkTrigger(1073807360) && comboIndex != 0) {
            return false;
        }

        this.changeAction(comboSteps[matchedCombo][comboIndex]);

        this.comboWindow = 12;
        this.comboIndex++;

        if (this.comboIndex >= comboSteps[matchedCombo].length) {
            pendingInputs &= ~(1 << matchedCombo);
        }

        matchedCombo = -1;
        return true;
    }

    /**
     * A class-34 actor with params[2] set swaps the player's identity to the actor that trigger
     * names. The player's own index, action, type and health are kept only the first time, so
     * chained swaps still restore the original.
     */
    public final void findTargetMove() {
		this.computeBounds(2, this.boxA);
		// A box with zero width or height means the player has no box of this kind this frame, so
		// no swap is tried.
		if (this.boxA[0] == this.boxA[2] || this.boxA[1] == this.boxA[3]) {
			return;
		}
		Actor actor = null;
		// Walks the active actor list through actorNextIndex until it reaches -1.
		for (int i = GameScreen.firstActiveActorIndex; i != -1; i = GameScreen.actorNextIndex[i]) {
			actor = GameScreen.actors[i];
			if (LevelData.classIds[actor.typeIndex] == 34) {
				// boxA is reused for the other actor's box, and the player's own box goes into
				// boxB.
				actor.computeBounds(1, this.boxA);
				this.computeBounds(1, this.boxB);
				if (Geometry.intersects(this.boxA, this.boxB) && actor.params[2] != -1) {
					actor.setState(2);
					if (this.savedState == null) {
						this.savedState = new int[4];
						this.savedState[0] = this.actorIndex;
						this.savedState[1] = this.actionId;
						this.savedState[2] = this.typeIndex;
						this.savedState[3] = this.stats[1];
					}
					// params[2] holds an actor index, which actorActivatedIndex maps to a slot in
					// GameScreen.actors; the new action and type are copied from that actor.
					this.actorIndex = actor.params[2];
					int actorIndex = GameScreen.actorActivatedIndex[this.actorIndex];
					Actor actor2 = GameScreen.actors[actorIndex];
					this.actionId = actor2.actionId;
					this.typeIndex = actor2.typeIndex;
					// Entering state 29 rebuilds the animation for the new typeIndex; the return
					// means at most one swap per frame.
					this.setAction(29, -1, true);
					return;
					}
				}
			}
		}

	/**
	 * Undoes the identity swap from findTargetMove and clears savedState, so the next swap saves
	 * anew; it does nothing if no state was saved.
	 */
	public final void restoreState() {
		if (this.savedState != null) {
			this.actorIndex = this.savedState[0];
			this.actionId = this.savedState[1];
			this.typeIndex = this.savedState[2];
			// The cast is needed because stats holds shorts while savedState holds ints.
			this.stats[1] = (short)this.savedState[3];
			this.savedState = null;
			this.setAction(29, -1, true);
		}
	}

    public final void advanceAnim() {
            super.advanceAnim();
    }

    /**
     * For flag-32 actors, carryX is added to velocityX only while canTarget and applyHit run and
     * removed afterwards, so the hit test sees the carried motion without keeping it. For other
     * flag-16 actors: one that is not pinned is released, one whose position lies within 10 of its
     * box is attached and hit, and any other is released.
     */
    public final void checkTargets() {
        Actor actor;

        for (int i = GameScreen.firstActiveActorIndex; i != -1; i = GameScreen.actorNextIndex[i]) {
			if ((actor = GameScreen.actors[i]).hasFlag(32)) {
				if (this.carryX != 0) {
					this.velocityX += this.carryX;
				}
				if (actor != this && this.canTarget(actor)) {
					this.applyHit();
				}
				if (this.carryX != 0) {
					this.velocityX -= this.carryX;
				}
			} else if (actor != this && actor.hasFlag(16)) {
				actor.getBounds(1, this.boxB);
				if (!actor.pinned) {
					GameScreen.player.onEvent(2, actor);
				} else if (this.inBox(actor.x, actor.y, this.boxB, 10)) {
					this.onEvent(1, actor);
					this.hitFlags = this.computeHit(actor, 6);
					this.applyHit();
				} else {
					this.onEvent(2, actor);
				}
			}
        }

    }

    /**
     * For classes 21, 23, 29 and 30 the hit mask is 2; for 26 and 201 it is 12. The current target
     * is dropped, with false returned, once the boxes stop overlapping. Another actor becomes the
     * target when computeHit shares bits with the mask. Every other case, including other classes
     * and a target that still overlaps, returns true.
     */
    public final boolean canTarget(Actor mode) {
        switch (LevelData.classIds[mode.typeIndex]) {
            case 21:
            case 23:
            case 29:
            case 30:
                if (this.target == mode && this.target != null) {
                    this.target.computeBounds(1, this.boxA);
                    this.computeBounds(1, this.boxB);
                    if (this.target == mode && !Geometry.intersects(this.boxA, this.boxB)) {
                        this.hitFlags = 0;
                        this.target = null;
                        return false;
                    }
                } else {
                    int flags;
                    if (((flags = this.computeHit(mode, 2)) & 2) != 0) {
                        this.hitFlags = flags;
                        this.target = mode;
                        return true;
                    }
                }
                break;
            case 26:
            case 201:
                if (this.target == mode && this.target != null) {
                    this.target.computeBounds(1, this.boxA);
                    this.computeBounds(1, this.boxB);
                    if (this.target == mode && !Geometry.intersects(this.boxA, this.boxB)) {
                        this.hitFlags = 0;
                        this.target = null;
                        return false;
                    }
                } else {
                    int flags;
                    if (((flags = this.computeHit(mode, 12)) & 12) != 0) {
                        this.hitFlags = flags;
                        this.target = mode;
                        return true;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Event 1 attaches: it makes actor the target unless it already is or action [19][0] is
     * playing. It then starts the push state 19 if the actor is a pinned-ground flag-16 actor in
     * front of a walking or falling player who is supported and not blocked on either side. Event
     * 2 detaches, but only from the current target: it stops the target horizontally and, if a
     * push was running, returns to idle with hitFlags cleared.
     */
    public final void onEvent(int key, Actor actor) {
        switch (key) {
            case 1:
                if ((this.target == null || !this.target.equals(actor)) && this.actionId != ActionTable.ACTION_IDS[19][0]) {
                    this.target = actor;
                }

				if (actor != null &&
					this.isInFront(actor) &&
					((this.state == 1) || (this.state == 2)) &&
					actor.hasFlag(16) &&
				    this.pinned &&
				    !this.blockedLeft &&
				    !this.blockedRight)
				{
					this.setState(19);
					this.changeAction(ActionTable.ACTION_IDS[19][0]);
				    this.followBox2();
				}
				break;
            case 2:
                if (this.target != null && this.target.equals(actor)) {
                    this.target.velocityX = 0;
                    this.target = null;
                    if (this.state == 19) {
                        this.setAction(0, -1, true);
                        this.hitFlags = 0;
                    }
                }
                break;
        }
		
	}
	
	/**
	 * Copies the player's horizontal speed to the target so the two move together. It then puts
	 * the player flush against the target's box edge, on the side given by the -2147483647
	 * trigger. For example, with target x at 100 pixels, target right edge offset 12 and player
	 * left edge offset -8, x becomes 120 pixels, so the player's left edge at 112 meets the
	 * target's right edge at 112. If the player is blocked on the left outside actions [19][0] and
	 * [19][1], the target is detached instead.
	 */
	public final void followBox2() {
		if (this.target == null) {
			Logger.check(false, "m_relativeMisc is null(in followBox())");
			return;
		}
		this.target.velocityX = this.velocityX;
		this.target.getBounds(1, this.boxA);
		this.getBounds(1, this.boxB);
		
		if (this.checkTrigger(-2147483647)) {
			if (!this.blockedLeft || (this.actionId == ActionTable.ACTION_IDS[19][0]) || (this.actionId == ActionTable.ACTION_IDS[19][1]))
			{
				this.x = this.target.x + ((this.boxA[2] - this.boxB[0]) << 8);
				if (this.velocityX != 0) {
					this.x -= this.velocityX;
				}
				return;
			}
		}
		else if (!this.blockedLeft || (this.actionId == ActionTable.ACTION_IDS[19][0]) || (this.actionId == ActionTable.ACTION_IDS[19][1]))
		{
			this.x = this.target.x + ((this.boxA[0] - this.boxB[2]) << 8);
			if (this.velocityX != 0) {
				this.x -= this.velocityX;
			}
			return;
		}
		onEvent(2, this.target);
	}

    private boolean isFrozen() {
        return false;
    }

    /**
     * When the base move returns false nothing else runs this frame. Otherwise a state handler may
     * switch to screen 2 or 23, for example through updateDeath; then false is returned and
     * motion, targets and the camera are skipped for this frame.
     */
    public final boolean move() {
        if (this.isFrozen()) {
			return true;
		}
        if (super.move()) {
            this.handleHit();
            this.updateState();
			if (GameScreen.screenState == 2 || GameScreen.screenState == 23) {
				return false;
			}
            this.updateMotion();
            this.checkTargets();
            if (this.belowMap) {
                GameScreen.changeScreen(23);
            }
            if (Camera.scrolling) {
                this.scrollCamera(Camera.scrollTarget);
            }
        }
        return true;
    }

    /**
     * Shadow and overlay are always drawn. While flashTimer is positive the body and effect are
     * drawn only on even values, so a hit with a timer of 12 shows, hides, shows and so on as it
     * counts down.
     */
    public final void paint(Graphics g) {
		if (this.animation == null) {
			return;
		}
        this.drawShadow(g, (this.x >> 8) - Camera.x, (this.y >> 8) - Camera.y);
        this.drawOverlay(g);
        if (this.flashTimer <= 0 || (this.flashTimer % 2) == 0) {
            this.animation.setPosition(this.x >> 8, this.y >> 8);
            this.animation.paint(g, null);
            this.paintEffect(g);
        }

    }

	public final byte[][] getSaveMapping() {
		return new byte[][] { Actor.savedSlots, new byte[0] };
	}
	
	/**
	 * Runs when a climb-up (glance [9][1] or ledge climb [15][0]) finishes. It chooses state 22
	 * after the special crouch [9][7] and standing otherwise, and places the player with the
	 * chosen action's box and facing. When something is overhead the player crouches instead.
	 */
	private void updateClimb() {
		if (this.state == 15)  {
			this.setActionTimed(ActionTable.ACTION_IDS[0][0], 8, -1);
		}
		if (this.actionId == ActionTable.ACTION_IDS[9][7]) {
			this.changeAction(ActionTable.ACTION_IDS[22][0]);
		} else {
			this.changeAction(ActionTable.ACTION_IDS[0][0]);
		}
		this.computeBounds(1, this.boxA);
		this.placeBox(this.boxA, facing(), 0);
		if (this.blockedAbove) {
			this.setAction(9, -1, true);
			return;
		}
		if (this.actionId == ActionTable.ACTION_IDS[22][0]) {
			this.setAction(22, -1, true);
			this.setActionEx(this.actionId, 1, 1);
		} else {
			this.setAction(0, -1, true);
		}	
	}
	
	/**
	 * timer increases on every call. A grab needs atLedge, and is refused when the previous state
	 * was 14, so the player does not grab again right after leaving the hang.
	 */
	private boolean tryGrabLedge() {
		this.timer++;
		if (this.atLedge && (this.prevState != 14)) {
			this.x = this.snapX;
		    this.y = this.snapY;
		    this.setAction(14, -1, true);
		    return true;
		}
		return false;
	}
	
	/**
	 * Up climbs into state 15; down lets go into the jump state's stop action. airControl is set
	 * before setState because only setAction clears it.
	 */
	private void updateLedgeHang() {
		if (InputManager.isKeyPressed(524289)) {
			this.setState(15);
			this.changeAction(ActionTable.ACTION_IDS[15][0]);
			this.animation.setFlag(8);
			return;
		}
		if (InputManager.isKeyPressed(1048578)) {
			this.airControl = true;
			this.setState(6);
			this.setActionTimed(ActionTable.ACTION_IDS[6][2], 8, 1);
			this.velocityX = 0;
		}
	}
	
	/**
	 * Action [15][1] goes back to hanging when it finishes, while [15][0] finishes through
	 * updateClimb.
	 */
	private void updateLedgeClimb() {
		if (this.actionId == ActionTable.ACTION_IDS[15][1]) {
			if (this.animation.hasFlag(4)) {
				this.setAction(14, -1, true);
				this.setFacing(this.facing());
				return;
			}
			return;
		}
		if (this.actionId == ActionTable.ACTION_IDS[15][0] && this.animation.hasFlag(4)) {
			this.updateClimb();
		}
	}
	
	/**
	 * In the run-up [16][0], a ledge grab wins first; releasing forward or finishing leads to
	 * [16][1], and a 524289 press, checked later, overrides that with [16][2]. [16][1] can land or
	 * also switch to [16][2]. When [16][2] finishes, air control starts with [16][3] and the
	 * player turns around. Once [16][3] starts falling, tryFall takes over.
	 */
	private void updateCombo() {
		if (this.actionId == ActionTable.ACTION_IDS[16][0]) {
			if (this.tryGrabLedge()) {
				return;
			}
			if (!InputManager.isKeyHeld(this.getMoveKeys(true)) || this.animation.hasFlag(4)) {
				this.animation.setFlag(8);
				this.changeAction(ActionTable.ACTION_IDS[16][1]);
			}
			if (InputManager.isKeyPressed(524289)) {
				this.changeAction(ActionTable.ACTION_IDS[16][2]);
			}
		} else {
			if (this.actionId == ActionTable.ACTION_IDS[16][1]) {
				if (this.tryLand()) {
					return;
				}
				if (InputManager.isKeyPressed(524289)) {
					this.changeAction(ActionTable.ACTION_IDS[16][2]);
				}
			} else {
				if (this.actionId == ActionTable.ACTION_IDS[16][2]) {
					if (this.animation.hasFlag(4)) {
						this.airControl = true;
						this.setActionTimed(ActionTable.ACTION_IDS[16][3], 8, -1);
						this.turnAround();
						return;
					}
					return;
				}
				if (this.actionId == ActionTable.ACTION_IDS[16][3] && this.velocityY >= 0) {
					this.tryFall();
					return;
				}
			}
		}
	}
	
	/**
	 * The bar pins y to lockedY and clamps x to minX..maxX before entering state 18.
	 */
	private boolean tryGrabBar() {
		if (this.onBar) {
        	this.y = this.lockedY;
			if (this.x < this.minX) {
				this.x = this.minX;
			} else if (this.x > this.maxX) {
				this.x = this.maxX;
			}
			this.setAction(18, -1, true);
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps the box edges inside minX..maxX using the next position (x + velocityX). For example,
	 * with minX at 100 pixels, box left offset -6, x at 104 and velocityX -2, the next left edge
	 * would be 96, so x becomes 106 and the speed stops.
	 */
	private void updateBarHang() {
		this.getBounds(1, this.boxA);
		if (this.x + this.velocityX + (this.boxA[0] << 8) < this.minX) {
			this.x = this.minX - (this.boxA[0] << 8);
			this.velocityX = 0;
		} else if (this.x + this.velocityX + (this.boxA[2] << 8) > this.maxX) {
			this.x = this.maxX - (this.boxA[2] << 8);
			this.velocityX = 0;
		}
		this.y = this.lockedY;
		if (this.actionId == ActionTable.ACTION_IDS[18][0]) {
			// In [18][0], forward starts moving along the bar and the back key turns. Otherwise,
			// only without a 16512 press, pressing down while unsupported lets go into a fall with
			// onBar and air control set.
			if (InputManager.isKeyPressed(this.getMoveKeys(true)) || InputManager.isKeyHeld(this.getMoveKeys(true))) {
				this.changeAction(ActionTable.ACTION_IDS[18][1]);
				return;
			}
			if (InputManager.isKeyPressed(this.getMoveKeys(false)) || InputManager.isKeyPressed(this.getMoveKeys(false))) {
				this.turnAround();
				return;
			}
			if (!InputManager.isKeyPressed(16512)) {
				if (InputManager.isKeyPressed(1048578) && !this.pinned) {
					this.onBar = false;
					this.airControl = true;
					this.setState(6);
					this.setActionTimed(ActionTable.ACTION_IDS[6][2], -1, 1);
					return;
				}
				return;
			}
			return;
		}
		// Moving [18][1] stops when forward is released; down while unsupported lets go the same
		// way as from [18][0].
		if (this.actionId == ActionTable.ACTION_IDS[18][1]) {
			if (!InputManager.isKeyHeld(this.getMoveKeys(true))) {
				this.changeAction(ActionTable.ACTION_IDS[18][0]);
			} else if (InputManager.isKeyPressed(1048578) && !this.pinned) {
				this.onBar = false;
				this.airControl = true;
				this.setState(6);
				this.setActionTimed(ActionTable.ACTION_IDS[6][2], -1, 1);
			}
			if (!InputManager.isKeyPressed(16512)) {
				return;
			}
			return;
		}
		if (this.actionId == ActionTable.ACTION_IDS[18][2]) {
			if (this.animation.hasFlag(4)) {
				this.changeAction(ActionTable.ACTION_IDS[18][0]);
			}
			this.advanceAnim();
			return;
		}
		if (this.actionId == ActionTable.ACTION_IDS[18][3] && this.animation.hasFlag(4)) {
			this.changeAction(ActionTable.ACTION_IDS[18][0]);
		}
	}
	
	/**
	 * When [23][0] finishes, the hit is applied, a timed idle starts, and the player moves down
	 * one pixel.
	 */
	private void updateDrop() {
		if (this.actionId == ActionTable.ACTION_IDS[23][0] && this.animation.hasFlag(4)) {
			this.animation.clearFlag(8);
			this.applyHit();
			this.setState(0);
			this.setActionTimed(ActionTable.ACTION_IDS[0][0], 8, 3);
			this.y += 256;
			this.animation.clearFlag(8);
		}
	}
	
	/**
	 * Ladder state 24. During climbing action [24][0], hasKey1 is 524289 and hasKey2 is 1048578. A
	 * climb step ends only when the animation finishes, or when params[0] forces that end. Between
	 * steps, with neither key giving a direction, the frame is reset and movement stops.
	 */
	private void updateLadder() {
		boolean hasKey1;
		boolean hasKey2;
		if (this.actionId == ActionTable.ACTION_IDS[24][0]) {
			hasKey1 = (InputManager.isKeyHeld(524289) | InputManager.isKeyPressed(524289));
			hasKey2 = (InputManager.isKeyHeld(1048578) | InputManager.isKeyPressed(1048578));
			if (this.velocityY < 0 && !this.ladderAtHands && !this.blockedAbove) {
				this.computeBounds(1, this.boxA);
				 // Puts y on the bottom pixel row of the tile holding the box top; the shift
				 // applies to the whole sum. For example, a top edge at pixel 37 gives 32 + 15 =
				 // 47, shifted by 8.
				 this.y = this.boxA[1] / 16 * 16 + 16 - 1 << 8;
				 this.animation.clearFlag(10);
				 this.changeAction(ActionTable.ACTION_IDS[24][2]);
				 return;
			}
			// Moving down onto support forces the down branch and marks the step finished, so the
			// dismount below runs this frame.
			if (this.velocityY > 0 && this.pinned) {
				hasKey2 = true;
				this.animation.setFlag(4);
			} else if (this.velocityY > 0 && !this.ladderAtHands) {
				this.tryFall();
			}
			this.animation.clearFlag(1);
			if (this.params[0] == 1) {
				this.animation.setFlag(4);
				this.params[0] = 0;
			}
			if (!this.animation.hasFlag(4)) {
				return;
			}
			// With neither key held, or with a key held against the current direction of motion,
			// the frame resets and the player stays still.
			if ((!hasKey1 || this.velocityY > 0) && (!hasKey2 || this.velocityY < 0)) {
				this.animation.frameIndex = -1;
				this.velocityY = 0;
				return;
			}
			if (!hasKey1 || !this.blockedAbove) {
			    if (this.animation.direction == 0) {
					this.animation.setFlag(8);
					this.animation.clearFlag(2);
					this.changeAction(ActionTable.ACTION_IDS[24][0]);
				} else {
					this.animation.setFlag(8);
					this.animation.setFlag(2);
					this.changeAction(ActionTable.ACTION_IDS[24][0]);
				}
				// A climb step moves 1024 (4 pixels per frame), up for 524289 and down otherwise.
				this.velocityY = hasKey1 ? -1024 : 1024;
			}
			// Down while supported snaps to the bottom row of the tile under the box and plays the
			// bottom dismount [24][1]. Up with no ladder at hand and nothing overhead plays the
			// top dismount [24][2].
			if (hasKey2) {
				if (this.pinned) {
					this.computeBounds(1, this.boxA);
					this.y = this.boxA[3] / 16 * 16 + 16 - 1 << 8;
					this.animation.clearFlag(10);
					this.animation.setFlag(8);
					this.changeAction(ActionTable.ACTION_IDS[24][1]);
					return;
				}
				return;
			} else if (hasKey1 && !this.ladderAtHands && !this.blockedAbove) {
				this.computeBounds(1, this.boxA);
				this.y = this.boxA[1] / 16 * 16 + 16 - 1 << 8;
				this.animation.clearFlag(10);
				this.changeAction(ActionTable.ACTION_IDS[24][2]);
				return;
			}
		} else {
			// When the dismount finishes without flag 2 the player goes to idle; with flag 2 he
			// goes back on the ladder.
			if (this.actionId == ActionTable.ACTION_IDS[24][1]) {
				if (this.animation.hasFlag(4)) {
					this.animation.clearFlag(8);
					if (!this.animation.hasFlag(2)) {
						this.setAction(0, -1, true);
						return;
					}
					this.animation.clearFlag(2);
					this.animation.setFlag(1);
					this.changeAction(ActionTable.ACTION_IDS[24][0]);
					// Moves up by the animation height plus one pixel so the next climb pose
					// starts above the ledge; params[0]=1 then forces the next climbing frame to
					// count as finished.
					this.y -= animation.bounds[3] + 1 << 8;
					this.params[0] = 1;
					return;
				}
				return;
			}
			// [24][2] serves both for getting off at the top and, through tryClimbDownLadder, for
			// getting on from above; flag 2 decides whether the player ends on the ladder or in
			// idle.
			if (this.actionId == ActionTable.ACTION_IDS[24][2]) {
				if (this.animation.hasFlag(2)) {
					if (this.animation.hasFlag(4)) {
						this.animation.setFlag(1);
						this.params[0] = 1;
						this.changeAction(ActionTable.ACTION_IDS[24][0]);
					}
				} else if (this.animation.hasFlag(4)) {
					this.setAction(0, -1, true);
				}
				return;
			}
			// [24][6] falls if there is no ladder at hand while moving down, and goes to idle
			// snapped to the tile row once supported.
			if (this.actionId == ActionTable.ACTION_IDS[24][6]) {
				this.advanceAnim();
				if (this.velocityY > 0 && !this.ladderAtHands) {
					this.tryFall();
				}
				if (this.pinned) {
					this.computeBounds(1, this.boxA);
					this.y = this.boxA[3] / 16 * 16 + 16 - 1 << 8;
					this.setAction(0, -1, true);
				}
				return;
			}
			// When [24][7] finishes, the player is moved down by the animation's bottom bound and
			// continues in [6][2].
			if (this.actionId == ActionTable.ACTION_IDS[24][7]) {
                this.updateAirControl();
				if (this.animation.hasFlag(4)) {
					this.y += this.animation.bounds[3] << 8;
					this.animation.setFlag(8);
					this.changeAction(ActionTable.ACTION_IDS[6][2]);
				}
				return;
			}
			// In [6][2] inside the ladder state: when it finishes, the trigger is cleared and
			// tryFall decides what follows. Before that, support leads to landing, and a ladder at
			// hand grabs it, hanging the animation's height below the snap point. Both can run in
			// one frame, and the ladder grab, which runs second, wins.
			if (this.actionId == ActionTable.ACTION_IDS[6][2]) {
                this.updateAirControl();
				if (this.animation.hasFlag(4)) {
					this.clearTrigger(1077936128);
					this.tryFall();
					return;
				} else {
					if (this.pinned) {
						this.animation.clearFlag(8);
						this.setAction(10, -1, true);
					}
					if (this.ladderAtHands) {
						this.setState(24);
						this.animation.setFlag(1);
						this.params[0] = 1;
						this.changeAction(ActionTable.ACTION_IDS[24][0]);
						this.x = this.snapX;
					    this.y = this.snapY - (this.animation.bounds[3] - this.animation.bounds[1] << 8);
					}
					return;
				}
			}
			if (this.actionId == ActionTable.ACTION_IDS[24][8]) {
				if (this.animation.hasFlag(4)) {
					this.changeAction(ActionTable.ACTION_IDS[24][0]);
				}
				return;
			}
			if (this.actionId == ActionTable.ACTION_IDS[24][5]) {
				this.advanceAnim();
				if ((this.animation.hasFlag(4))) {
					 this.changeAction(ActionTable.ACTION_IDS[24][0]);
				}
			}
		}
	}

	/**
	 * Up with a ladder at hand snaps to the ladder and starts the default climb.
	 */
	private boolean tryClimbUpLadder() {
	    if (InputManager.isKeyPressed(524289) && this.ladderAtHands) {
		    this.x = this.snapX;
		    this.y = this.snapY;
		    this.setAction(24, -1, true);
		    return true;
		}
	 	return false;
	 }

	/**
	 * Down with a ladder at the feet snaps and enters state 24 with animation flag 10 but without
	 * the default action, then plays [24][2], which the top-dismount branch later finishes.
	 */
	private boolean tryClimbDownLadder() {
		if (InputManager.isKeyPressed(1048578) && this.ladderAtFeet) {
			this.x = this.snapX;
		    this.y = this.snapY;
	    	this.setAction(24, 10, false);
			this.changeAction(ActionTable.ACTION_IDS[24][2]);
		    return true;
	    }
	 	return false;
	}
		
	/**
	 * Refused while the timer is 10 or less after leaving the ledge state, so the player does not
	 * latch again at once. When falling, y goes to whichever ledge end is nearer, with ties going
	 * to the bottom; when rising it always goes to the bottom. For example, at pixel 50 with ends
	 * at 40 and 90 while falling, 40 is nearer. Facing left adds one pixel to x.
	 */
	private boolean tryLatchLedge() {
		if (!this.canLatch) {
			return false;
		}
		if (this.prevState == 25 && this.timer <= 10) {
			return false;
		}
		if (this.velocityY > 0 && Math.abs((this.y >> 8) - this.ledgeMaxY) > Math.abs((this.y >> 8) - this.ledgeMinY)) {
			this.y = this.ledgeMinY << 8;
		} else {
			this.y = this.ledgeMaxY << 8;
		}
		this.setFacing(this.ledgeFacing);
		this.x = this.ledgeX + (((this.facing() == -1) ? 1 : 0) << 8);
		this.setActionTimed(ActionTable.ACTION_IDS[25][0], -1, 3);
		this.setState(25);
		this.animation.clearFlag(8);
		return true;
	}
	
	/**
	 * Ledge control: up with a checkpoint leaves to the checkpoint, up and down climb along the
	 * ledge, and they stop at ledgeMinY at the top, while passing ledgeMaxY at the bottom ends in
	 * tryFall.
	 */
	private void updateLedge() {
		// This branch does not return, so the action checks below still run this frame against the
		// new hang action.
		if (this.atLedge && ((InputManager.isKeyPressed(524289)) || (InputManager.isKeyHeld(524289)))) {
			this.x = this.snapX;
		    this.y = this.snapY;
		    this.setState(14);
		    this.changeAction(ActionTable.ACTION_IDS[14][0]);
		    this.setTimer(8);
		}
		if (this.actionId == ActionTable.ACTION_IDS[25][0]) {
			if (this.animation.hasFlag(4)) {
				this.changeAction(ActionTable.ACTION_IDS[25][1]);
			}
		}
		if (this.actionId == ActionTable.ACTION_IDS[25][1]) {
			if (InputManager.isKeyPressed(524289)) {
				this.changeAction(ActionTable.ACTION_IDS[25][2]);
			}
			if (InputManager.isKeyPressed(1048578)) {
				this.changeAction(ActionTable.ACTION_IDS[25][3]);
				return;
			}
		} else if (this.actionId == ActionTable.ACTION_IDS[25][2]) {
			if (!InputManager.isKeyHeld(524289)) {
				this.changeAction(ActionTable.ACTION_IDS[25][1]);
				return;
			}
			this.computeBounds(1, this.boxA);
			// Climbing stops while the box bottom is above ledgeMinY, and the up key is still
			// held.
			if (this.boxA[3] < this.ledgeMinY) {
				this.velocityY = 0;
				return;
			}
		} else if (this.actionId == ActionTable.ACTION_IDS[25][3]) {
			if (!InputManager.isKeyHeld(1048578)) {
				this.changeAction(ActionTable.ACTION_IDS[25][1]);
			}
			this.computeBounds(1, this.boxA);
			if (this.boxA[3] > this.ledgeMaxY) {
				this.tryFall();
			}
		}
	}
	
	/**
	 * Refused for 5 time steps after leaving state 26. The action is chosen before setState(26)
	 * because setState runs initSwing, which repositions the player.
	 */
	private boolean tryStartSwing() {
		if (!this.swingTrigger) {
			return false;
		}
		if (this.prevState == 26 && this.timer <= 5 * getTimeStep()) {
			return false;
		}
		this.setActionTimed(ActionTable.ACTION_IDS[26][0], -1, 1);
		this.setState(26);
		this.animation.clearFlag(8);
		return true;
	}
	
	/**
	 * A push action returns to the resting swing once it finishes and its key is released. 16512
	 * jumps off into [6][3], setting bit 16777216 and clearing bit 32, the opposite of what
	 * initSwing does to these bits.
	 */
	private void updateSwing() {
		if (this.animation.hasFlag(4) &&
		    ((this.actionId == ActionTable.ACTION_IDS[26][1] && !InputManager.isKeyHeld(2097156)) ||
		     (this.actionId == ActionTable.ACTION_IDS[26][2] && !InputManager.isKeyHeld(4194312)) ||
		     (this.actionId == ActionTable.ACTION_IDS[26][4] && !InputManager.isKeyHeld(1048578)) ||
																		(this.actionId == ActionTable.ACTION_IDS[26][3] && !InputManager.isKeyHeld(524289)))) {
			this.changeAction(ActionTable.ACTION_IDS[26][0]);
		}
		if (InputManager.isKeyPressed(16512)) {
			this.setState(6);
			this.setActionTimed(ActionTable.ACTION_IDS[6][3], 0, 1);
			this.setTimer(8);
			this.flags |= 16777216;
			this.flags &= -33;
			return;
		}
		// Up shortens the radius by 2 (never below 5) and down lengthens it by 5. For example, at
		// 40 with swingLimit 50, two frames of down reach 50 and the player drops off the rope.
		if (this.pumping && (InputManager.isKeyPressed(524289) || InputManager.isKeyHeld(524289))) {
			this.pumpLevel -= 2;
			if (this.pumpLevel < 5) {
				this.pumpLevel = 5;
			}
			if (this.actionId != ActionTable.ACTION_IDS[26][3]) {
				this.changeAction(ActionTable.ACTION_IDS[26][3]);
				this.animation.clearFlag(8);
			}
		}
		
		if (this.pumping && (InputManager.isKeyPressed(1048578) || InputManager.isKeyHeld(1048578))) {
			this.pumpLevel += 5;
			if (this.actionId != ActionTable.ACTION_IDS[26][4]) {
				this.changeAction(ActionTable.ACTION_IDS[26][4]);
				this.animation.clearFlag(8);
			}
			
			if (this.pumpLevel >= this.swingLimit) {
				this.tryFall();
				this.setActionTimed(ActionTable.ACTION_IDS[6][2], -1, 3);
				this.flags |= 16777216;
			    this.flags &= -33;
				return;
			}
		}
		
		// A push is accepted once per half swing. From rest it starts at 8 and sets the pendulum
		// direction and accel. Pushing along the current motion grows the speed by half its size,
		// for example -6 becomes -9. Pushing against it adds 4 the other way. The right-hand push
		// mirrors this with the signs reversed.
		if (InputManager.isKeyHeld(2097156) && this.leftPending) {
			if (this.actionId != ActionTable.ACTION_IDS[26][1]) {
				this.changeAction(ActionTable.ACTION_IDS[26][1]);
				this.setTimer(8);
			}
			if (this.firstSwing) {
				this.swingVelocity = 8;
				this.firstSwing = false;
				this.swingLeft = true;
				this.swingTurned = false;
				this.swingAccel = -this.swingStep;
			} else if (this.swingVelocity <= 0) {
				this.swingVelocity += -Math.abs(this.swingVelocity / 2);
			} else {
				this.swingVelocity += 4;
			}
			this.leftPending = false;
		}
		
		if (InputManager.isKeyHeld(4194312) && this.rightPending) {
			if (this.actionId != ActionTable.ACTION_IDS[26][2]) {
				this.changeAction(ActionTable.ACTION_IDS[26][2]);
				this.setTimer(8);
			}
			if (this.firstSwing) {
				this.swingVelocity = -8;
				this.firstSwing = false;
				this.swingLeft = false;
				this.swingTurned = false;
				this.swingAccel = this.swingStep;
			} else if (this.swingVelocity >= 0) {
				this.swingVelocity += Math.abs(this.swingVelocity / 2);
			} else {
				this.swingVelocity -= 4;
			}
			this.rightPending = false;
		}
		
		this.updatePendulum();
		
		// The player sits pumpLevel pixels from the pivot at swingAngle.
		int dx = Geometry.polarX(this.pumpLevel << 8, this.swingAngle);
		int dy = Geometry.polarY(this.pumpLevel << 8, this.swingAngle);
		
		this.x = this.pivotX + dx;
		this.y = this.pivotY + dy;
	}
	
	/**
	 * A turn happens when the velocity's sign stops matching swingLeft; the velocity is zeroed and
	 * both pushes reopen. The next crossing of angle 64 either stops the swing, if |velocity| is 2
	 * or less, or flips swingAccel and snaps the angle to 64. Velocity then takes accel, is capped
	 * at swingMaxVel, and moves the angle, which is kept within 0..128. For example, a velocity of
	 * 14 with accel 2 becomes 16 and is capped to 15; an angle of 120 plus 15 is cut to 128.
	 */
	public final void updatePendulum() {
		if (this.firstSwing) {
			return;
		}
		if ((!this.swingLeft && this.swingVelocity >= 0) ||
		    (this.swingLeft && this.swingVelocity <= 0)) 
		{
			this.swingLeft = !this.swingLeft;
			this.swingVelocity = 0;
			this.swingTurned = true;
			this.rightPending = true;
			this.leftPending = true;
		} else if (((this.swingLeft && this.swingAngle >= 64) || (!this.swingLeft && this.swingAngle <= 64))
				   && this.swingTurned) 
		{
			if (Math.abs(this.swingVelocity) <= 2) {
				this.firstSwing = true;
				this.swingVelocity = 0;
				if (this.state == 26) {
					this.x = this.pivotX;
				}
				this.rightPending = true;
				this.leftPending = true;
				return;
			}
			this.swingAccel = -this.swingAccel;
			this.swingTurned = false;
			this.swingAngle = 64;
		}
		this.swingVelocity += this.swingAccel;
		if (Math.abs(this.swingVelocity) >= this.swingMaxVel) {
			this.swingVelocity = (this.swingVelocity > 0) ? this.swingMaxVel : -this.swingMaxVel;
		}
		this.swingAngle += this.swingVelocity;
		if (this.swingAngle < 0) {
			this.swingAngle = 0;
			return;
		}
		if (this.swingAngle > 128) {
			this.swingAngle = 128;
		}
	}
	
	/**
	 * Called from setState(26). swingTurned starts true, so the first pendulum step passes 64 and
	 * flips swingAccel, which then works against the initial velocity of 8 away from the facing.
	 */
	private void initSwing() {
		this.x = this.pivotX;
		this.y = this.pivotY + (this.pumpLevel << 8);
		this.swingLeft = (this.facing() == -1);
		this.swingAngle = 64;
		this.swingTurned = true;
		this.firstSwing = false;
		this.leftPending = true;
		this.rightPending = true;
		this.swingVelocity = ((this.facing() == -1) ? 8 : -8);
		this.swingAccel = (this.facing() == -1) ? this.swingStep : -this.swingStep;
		this.flags &= -16777217;
		this.flags |= 32;
	}
	
	/**
	 * Key 16 starts a guard only with stats[37] above 0 and not during actions 9 or 12. Standing
	 * or walking enters guard state 28 and spends one. Jumping or crouching enters state 28 but
	 * keeps its own guard action, spending only when that action starts. The crouch case returns
	 * false, so updateCrouch goes on with its logic.
	 */
	private boolean tryDefend() {
		if (InputManager.isKeyPressed(16)) {
			if (this.actionId == 9 || this.actionId == 12)
			{
				return false;
			}
			if (this.stats[37] <= 0) {
				return false;
			}
			switch (this.state) {
				case 0:
				case 1:
					setAction(28, -1, true);
					this.stats[37]--;
					return true;
				case 6:
					if (this.actionId != ActionTable.ACTION_IDS[6][11]) {
						setAction(28, -1, false);
						changeAction(ActionTable.ACTION_IDS[6][11]);
						this.stats[37]--;
					}
					return true;
				case 9:
					if (this.actionId != ActionTable.ACTION_IDS[9][8]) {
						setAction(28, -1, false);
						changeAction(ActionTable.ACTION_IDS[9][8]);
						this.stats[37]--;
					}
					return false;
				default:
					return false;
			}
		} else {
			return false;
		}
	}
	
	private void updateGuard() {
		if (this.animation.hasFlag(4)) {
			this.setAction(0, -1, true);
		}
	}
	
	/**
	 * The particle type comes from readParam(16400), and it starts at the centre of box 2. Its
	 * random horizontal speed is 180, 256 or 512 pixel-units, with a sign that follows the
	 * -2147483647 trigger; it is thrown upward at -768 with accel 512.
	 */
	private void spawnHitSpark() {
		Actor particle;
		short sparkType = this.readParam(16400);
		this.computeBounds(2, this.boxA);
		particle = Actor.createActor(sparkType, (this.boxA[0] + this.boxA[2]) / 2 << 8, (this.boxA[1] + this.boxA[3]) / 2 << 8, false);
		particle.lifeTimer = 100;
		int random = Geometry.random(0, 2);
		if (!(this.checkTrigger(-2147483647))) {
			if (random == 1) {
				particle.velocityX = -256;
			} else if (random == 2) {
				particle.velocityX = -512;
			} else {
				particle.velocityX = -180;
			}
		} else if (random == 1) {
			particle.velocityX = 256;
		} else if (random == 2) {
			particle.velocityX = 512;
		} else {
			particle.velocityX = 180;
		}
		particle.velocityY = -768;
		particle.accel = 512;
	}
	
	/**
	 * The idle switch runs first, so in the finishing frame the effect checks see the idle action
	 * instead of the strike.
	 */
	private void updateStrike() {
		if (this.animation.hasFlag(4)) {
			this.setAction(0, -1, true);
		}
		if (this.actionId == stateCodes[this.stats[34]][0]) {
			this.playEffect(0);
			return;
		}
		if (this.actionId == stateCodes[this.stats[34]][1]) {
			this.playEffect(1);
		}	
	}
	
	/**
	 * Rows are picked by stats[34]: updateStrike uses columns 0 and 1, and updateCrouch uses
	 * column 4.
	 */
	private static short[][] stateCodes = {
        {37,38,39,40,41,42,43,44,45,46,47},
        {   },
        {60,61,62,63,64,65,66,67,68,69,70}    
	};
	
	/**
	 * Nothing is added when box 2 has neither width nor height. Otherwise a frame chosen by
	 * getFrameIndex is placed at the box's lower-right offset, mirrored by the -2147483647
	 * trigger, and a hit spark follows.
	 */
	public final void playEffect(int index) {
		int frameIndex;
		this.getBounds(2, this.boxA);
		if (this.boxA[0] == this.boxA[2] && this.boxA[1] == this.boxA[3]) {
			return;
		}
		frameIndex = 0 + getFrameIndex();
		GameScreen.particles.add(ImageTable.frames[frameIndex], (this.x >> 8) + this.boxA[2], (this.y >> 8) + this.boxA[3], this.checkTrigger(-2147483647), (short) 1);
		spawnHitSpark();
	}

	/**
	 * A linker (29) or camera target (30) takes the player when the player, idle or walking, has
	 * it as his target (checkTargets) and presses up.
	 */
	public final boolean acceptsLink(TrapActor trap) {
		return (this.state == 0 || this.state == 1) && InputManager.isKeyPressed(524289) && this.target == trap;
	}

	/** The facing for a level entry's direction: below 0 left, above 0 right, 0 keeps it. */
	public final int facingFor(int direction) {
		return direction == 0 ? this.facing : direction;
	}

	/**
	 * Called by a platform (21) or trigger (23) each frame: landing on or standing on its top
	 * (the animation's drawn rect) makes it the target, pinned on it; leaving it lets go.
	 */
	public final void updateGrab(TrapActor platform) {
		int top = (platform.y >> 8) + platform.animation.bounds[1];
		int px = this.x >> 8, feet = this.y >> 8, left = (platform.x >> 8) + platform.animation.bounds[0];
		// The test covers the platform's drawn width and a vertical band from 4 pixels above its
		// top to 4 pixels plus this frame's fall below it. For example, with the top at 100 and
		// velocityY at 3 pixels, feet from 96 to 107 land. It is skipped in the states handled by
		// updateLadder, updateSwing, updateLedgeHang and updateLedge.
		if (px >= left && px <= left + platform.animation.bounds[2] - platform.animation.bounds[0]
				&& this.velocityY >= 0 && feet >= top - 4 && feet <= top + 4 + (this.velocityY >> 8)
				&& this.state != 24 && this.state != 26 && this.state != 14 && this.state != 25) {
			this.target = platform;
			this.y = top << 8;
			this.velocityY = 0;
			this.pinned = true;
		} else if (this.target == platform) {
			this.target = null;
		}
	}
}
