/*
 * Actor is one object of the game world: a per-type sprite animation, a fixed-point position
 * (pixels shifted left by 8) and a small numeric state machine, kept in the level's doubly linked
 * actor list. The type byte picks the behaviour: setState stores a new state and runs that type's
 * entry routine, and update runs that type's per-frame routine, so the player kinds (types 0, 8,
 * 13 and 18, the ones hurt treats as the player) and every enemy, pickup, spring, block and goal
 * share one class. Per-frame routines move by fixed-point steps, test contact with
 * GameCanvas.player through box overlap, and share game status through statics in GameCanvas and
 * Stats such as health, lives, coins, fuel and spawnTimer. Actors spawn others with
 * GameCanvas.level.add and remove themselves with unlink, while paint counts hitTimer down, which
 * both blinks a hurt actor and times the removal of dying ones.
 */
package Game;

import javax.microedition.lcdui.Graphics;

public final class Actor
{

    /**
     * Previous neighbour in the level's circular actor list; unlink rewires both neighbours, so
     * prev and next must be set before unlink is called.
     */
    protected Actor prev;

    /**
     * Next neighbour; flyMissile walks next from GameCanvas.level.actors until it comes back to
     * that same head, and an unlinked actor keeps its own next, so a walk that unlinks the current
     * actor can still step on.
     */
    protected Actor next;

    /**
     * Actor this one is paired with, by type: spawnChild links a chaser and its type 5 companion
     * to each other, a missile or a dropped type 16 points at its maker, and types 21 and 33 act
     * on their owner's animation and state.
     */
    public Actor owner;

    /**
     * Actor type.
     */
    protected byte type;

    /**
     * State value.
     */
    public int state;

    /**
     * Animation handler.
     */
    public Animation animation;

    /**
     * X position.
     */
    public int x;

    /**
     * Y position.
     */
    public int y;

    /**
     * X speed.
     */
    public int speedX;

    /**
     * Y speed.
     */
    public int speedY;

    /**
     * MinX constraint.
     */
    public int minX;

    /**
     * MaxX constraint.
     */
    public int maxX;

    /**
     * MinY constraint.
     */
    public int minY;

    /**
     * MaxY constraint.
     */
    public int maxY;

    /**
     * Spawn parameters; the first four bytes hold the patrol range.
     */
    public byte[] data;

    /**
     * Various flags.
     */
    public byte flags;

    /**
     * Time of the next child spawn.
     */
    private long nextSpawnTime;

    /**
     * General counter.
     */
    public int counter;

    /**
     * Damage timer
     */
    public byte hitTimer;

    /**
     * Cursor into OSC_OFFSETS scaled by 8 (entry oscIndex >> 3), so each offset is applied for
     * about eight updates; it is static, so every live type 6 actor steps the same cursor.
     */
    private static int oscIndex;

    /**
     * Step direction of oscIndex, +1 or -1, flipped at either end of its range.
     */
    private static int oscDir;

    /**
     * Per-step x moves in pixels read by oscillate; the entries sum to zero, so one full pass
     * through the table ends where it started.
     */
    private static final int[] OSC_OFFSETS =
    {
        1, 2, 2, 2, 2, 2, 2, 0, -2, -2, -2, -2, -2, -2, -1
    };

    /**
     * Number of back-swings type 6 actors still have to make; controlFlyingPlayer sets it to 0 or
     * 1 when it spawns a type 6, oscillate decrements it, and a type 6 unlinks itself while it is
     * 0.
     */
    private static int bounceCount;

    /**
     * Launch trajectory as x/y pixel offset pairs.
     */
    private static final int LAUNCH_PATH[] =
    {
        0, 0, -1, -6, -2, -7, -4, -6, -6, -5, -8, -1, -8, 0, -8, 6, -8, 7, -8, 6, -8, 12,
        -8, 20, -8, 40
    };

    /**
     * Actor type count.
     */
    public static final int TYPE_COUNT = SpriteDef.definitions.length;

    /**
     * Respawn position after falling off the map.
     */
    static int checkpointX;

    /**
     * Both checkpoint values are fixed-point and static, shared by every actor;
     * controlPlatformPlayer updates them whenever the platform player lands on ground.
     */
    static int checkpointY;

    /**
     * Builds an actor of the given type with its animation taken from that type's SpriteDef entry;
     * position, state and flags stay zero until the spawner sets them and calls setState.
     */
    Actor(int type)
    {
        // An out-of-range type returns here, leaving type 0 and animation null.
        if (type < 0 || type >= TYPE_COUNT)
            return;
        this.type = (byte) type;
        animation = SpriteDef.definitions[this.type].createAnimation();
        hitTimer = 0;
    }

    /**
     * Removes this actor from the level list by joining its neighbours; this actor's own prev and
     * next are left unchanged.
     */
    protected final void unlink()
    {
        prev.next = next;
        next.prev = prev;
    }

    /**
     * Stores the state first, so each entry routine reads the new value; spawners set position,
     * flags, owner and data before the first setState(0), since entry routines such as
     * spawnProjectile and flyMode read them.
     */
    final void setState(int state)
    {
        this.state = state;
        // The entry routine is chosen by type, not by state; most only restart animation 0, and
        // several act only when the new state is 0.
        switch (type)
        {
            case 0:
                resetStage();
                return;

            case 1:
                resetAnim();
                return;

            case 2:
                idleAnim();
                return;

            case 3:
                spawnProjectile();
                return;

            case 4:
                waitAnim();
                return;

            case 5:
                stillAnim();
                return;

            case 6:
                startOscillate();
                return;

            case 7:
                waitFrame();
                return;

            case 8:
                armSpawner();
                return;

            case 9:
                holdAnim();
                return;

            case 10:
                restAnim();
                return;

            case 11:
                stayFrame();
                return;

            case 12:
                rest();
                return;

            case 13:
                startCountdown();
                return;

            case 14:
                restFrame();
                return;

            case 15:
                scheduleSpawn();
                return;

            case 16:
                stayIdle();
                return;

            case 17:
                hold();
                return;

            case 18:
                switchAnim();
                return;

            case 19:
                flyMode();
                return;

            case 20:
                faceForward();
                return;

            case 21:
                deactivate();
                return;

            // Type 22 has no entry routine; only the state is stored.
            case 22:
                return;

            case 23:
                setIdle();
                return;

            case 24:
                stopAnim();
                return;

            case 25:
                lockAnim();
                return;

            case 26:
                pauseAnim();
                return;

            case 27:
                flyPatrol();
                return;

            case 28:
                idleWait();
                return;

            case 29:
                seekFlight();
                return;

            case 30:
                randomTimer();
                return;

            case 31:
                stopFrame();
                return;

            case 32:
                keepFrame();
                return;

            case 33:
                syncFrame();
                return;
        }
    }

    /**
     * Runs this type's per-frame step; types 22 and 31 have none.
     */
    final void update()
    {
        switch (type)
        {
            case 0:
                controlFlyingPlayer();
                return;

            case 1:
                chaseStep();
                return;

            case 2:
                chaseStep2();
                return;

            case 3:
                driftStep();
                return;

            case 4:
                driftLeft();
                return;

            case 5:
                checkCarriedOff();
                return;

            case 6:
                oscillate();
                return;

            case 7:
                chaseDown();
                return;

            case 8:
                controlGroundPlayer();
                return;

            case 9:
                flyAndRam();
                return;

            case 10:
                diveStep();
                return;

            case 11:
                swoopStep();
                return;

            case 12:
                bobDown();
                return;

            case 13:
                controlShooterPlayer();
                return;

            case 14:
                flyMissile();
                return;

            case 15:
                emitPeriodic();
                return;

            case 16:
                fall();
                return;

            case 17:
                boostFly();
                return;

            case 18:
                controlPlatformPlayer();
                return;

            case 19:
                patrolGuard();
                return;

            case 20:
                checkExit();
                return;

            case 21:
                chaseAi();
                return;

            case 23:
                pickupBump();
                return;

            case 24:
                collectCoin();
                return;

            case 25:
                tryGrab();
                return;

            case 26:
                grabOnHit();
                return;

            case 27:
                patrolLoop();
                return;

            case 28:
                launch();
                return;

            case 29:
                patrolPause();
                return;

            case 30:
                checkAnimation();
                return;

            case 32:
                resumeAnim();
                return;

            case 33:
                pairBlock();
                return;
        }
    }

    /**
     * Takes pixel coordinates and stores them in 8.8 fixed point, clearing the fraction:
     * setPosition(10, 3) gives x = 2560 and y = 768.
     */
    public final void setPosition(int x, int y)
    {
        this.x = x << 8;
        this.y = y << 8;
    }

    /**
     * Tests whether the two collision boxes, each built from its animation's box and its pixel
     * position, share at least one pixel.
     */
    final boolean overlaps(Actor actor)
    {
        int left;
        int right;
        // Flag bit 1 marks a mirrored actor and reflects the box around x: a box from -4 to 6 at x
        // = 100 covers 95 to 105 instead of 96 to 106.
        if ((flags & 1) != 0)
        {
            left = (x >> 8) - animation.boxRight() + 1;
            right = (x >> 8) - animation.boxLeft() + 1;
        }
        else
        {
            left = (x >> 8) + animation.boxLeft();
            right = (x >> 8) + animation.boxRight();
        }
        int top = (y >> 8) + animation.boxTop();
        int bottom = (y >> 8) + animation.boxBottom();
        int otherLeft;
        int otherRight;
        if ((actor.flags & 1) != 0)
        {
            otherLeft = (actor.x >> 8) - actor.animation.boxRight() + 1;
            otherRight = (actor.x >> 8) - actor.animation.boxLeft() + 1;
        }
        else
        {
            otherLeft = (actor.x >> 8) + actor.animation.boxLeft();
            otherRight = (actor.x >> 8) + actor.animation.boxRight();
        }
        int otherTop = (actor.y >> 8) + actor.animation.boxTop();
        int otherBottom = (actor.y >> 8) + actor.animation.boxBottom();
        // Edges are inclusive, so boxes that only meet along one pixel column or row still count
        // as overlapping.
        if (left > otherRight || right < otherLeft || top > otherBottom || bottom < otherTop)
            return false;
        return true;
    }

    /**
     * Moves i toward zero by step without crossing it: with step 64, 100 becomes 36, 30 becomes 0
     * and -30 becomes 0; 0 stays 0.
     */
    final int approachZero(int i, int step)
    {
        if (i > 0)
        {
            i -= step;
            if (i < 0)
                i = 0;
        }
        else if (i < 0)
        {
            i += step;
            if (i > 0)
                i = 0;
        }
        return i;
    }

    /**
     * Uses this actor's box against the player's, so it is also true when called on the player's
     * own actor.
     */
    final boolean touchesPlayer()
    {
        return overlaps(GameCanvas.player);
    }

    /**
     * Applies a hit unless hitTimer still runs, then starts 30 frames of blinking invulnerability;
     * for the four player types it also takes health and may cost a life or end the game, and with
     * knockBack it enters state 7.
     */
    final void hurt(int damage, boolean knockBack)
    {
        // A nonzero hitTimer makes the whole hit a no-op, knockback included; the fall-off check
        // in controlPlatformPlayer clears hitTimer first so its hit always lands.
        if (hitTimer != 0)
            return;

        hitTimer = 30;
        // Only the player types touch GameCanvas.health; for any other type a hit just sets
        // hitTimer, which the dying enemy states then wait on.
        if (type == 0 || type == 8 || type == 13 || type == 18)
        {
            GameCanvas.health -= damage;
            if (GameCanvas.health <= 0)
            {
                GameCanvas.health = 0;
                // No lives left: the player enters state 8 with hitTimer cleared, so the death
                // animation is drawn without blinking and the knockback below is skipped.
                if (GameCanvas.lives <= 0)
                {
                    hitTimer = 0;
                    if (GameCanvas.player.state != 8)
                        GameCanvas.player.setState(8);

                    return;
                }
                // Otherwise a life is spent and health refilled: with 2 lives and health 1, a hit
                // of 1 leaves 1 life and full health.
                GameCanvas.lives--;
                GameCanvas.health = GameCanvas.maxHealth;
            }
        }
        // For type 18, state 7 sets speedX away from the facing; other types get whatever their
        // entry routine does for state 7.
        if (knockBack)
            setState(7);
    }

    /**
     * Moves the actor by its speed against the level tiles, treating tile value 2 as a wall and
     * any nonzero tile below as ground, with 16-pixel tiles; returns true when it met a wall
     * beside it or landed.
     */
    final boolean moveInTiles()
    {
        boolean touched = false;
        // Clears the wall, platform and ground bits (8, 0x10, 0x20, 0x40) so they describe only
        // this move; bits 1, 2, 4 and 0x80 survive.
        flags &= 0xffffff87;
        // Shift binds looser than plus, so this is the new pixel x, (x + speedX) >> 8; the
        // horizontal test uses the old row.
        int newX = x + speedX >> 8;
        int tileY = y >> 8;
        // A destination inside a wall snaps to its edge: moving right into a tile starting at
        // pixel 96 gives newX 95, moving left into the same tile gives 112.
        if (GameCanvas.level.tileAt(newX, tileY) == 2)
            if (speedX >= 0)
                newX = (newX & 0xfff0) - 1;
            else if (speedX < 0)
                newX = (newX & 0xfff0) + 16;
        // Probes one pixel each side of the new x; a wall there sets flag 8 (left) or 0x10 (right)
        // and stops horizontal speed, which controlPlatformPlayer reads to refuse walking that
        // way.
        int leftX = newX - 1;
        int rightX = newX + 1;
        if (GameCanvas.level.tileAt(leftX, tileY) == 2)
        {
            flags |= 8;
            touched = true;
            speedX = 0;
        }
        else if (GameCanvas.level.tileAt(rightX, tileY) == 2)
        {
            flags |= 0x10;
            touched = true;
            speedX = 0;
        }
        // The vertical test is made at the new x, one pixel below the new y.
        int newY = y + speedY >> 8;
        int belowY = newY + 1;
        
        // The loop body runs once; each break leaves it early, so a rising actor, or one over an
        // empty tile, keeps newY as computed.
        landing:
        do
        {
            if (speedY < 0)
                break landing;
            
            int tile = GameCanvas.level.tileAt(newX, belowY);
            if (tile == 0)
                break landing;
            
            // Landing needs the tile under the feet to start in a lower 16-pixel row than the old
            // y; falling from y 40 to 47 onto a tile at 48 gives tileTop 48, past the old row 32,
            // so newY becomes 47.
            int tileTop = belowY & 0xfff0;
            if (tileTop > (y >> 8 & 0xfff0))
            {
                flags |= 0x40;
                touched = true;
                newY = tileTop - 1;
                speedY = 0;
            }
            break;

        } while (true);

        // Writes back the new pixel positions while keeping the old 8-bit fractions.
        x = newX << 8 | x & 0xff;
        y = newY << 8 | y & 0xff;
        return touched;
    }

    /**
     * Lets this actor act as a solid object for actor: landing on its top sets actor flag 0x20 and
     * snaps actor onto it; in mode 1 a side contact pushes this actor along, in mode 2 it blocks
     * actor, and mode 0 tests only the top. Returns true on any contact.
     */
    final boolean pushOrBlock(Actor actor, int mode)
    {
        boolean touched;
        sides:
        {
            touched = false;
            int actorX = x >> 8;
            int objectX = actor.x >> 8;
            int actorY = y >> 8;
            int objectY = actor.y >> 8;
            // dx is this actor's pixel x minus actor's, so dx > 0 means this actor lies to the
            // right of actor.
            int dx = actorX - objectX;
            // The landing line is one pixel above this actor's box top.
            int platformTop = actorY + animation.boxTop() - 1;
            int platformLeft;
            int platformRight;
            if ((flags & 1) == 0)
            {
                platformLeft = actorX + animation.boxLeft();
                platformRight = actorX + animation.boxRight();
            }
            else
            {
                platformRight = actorX - animation.boxLeft();
                platformLeft = actorX - animation.boxRight();
            }
            if (objectX >= platformLeft && objectX <= platformRight)
            {
                boolean onTop;
                
                // A landing needs actor's x inside this box and either a crossing this frame or
                // resting exactly on the line with no vertical speed; actor at pixel y 53 with
                // speedY 1024 came from 49, above a line at 52, so it is pulled back to 52.
                if ((actor.y - actor.speedY >> 8 < platformTop && objectY >= platformTop) || (actor.speedY == 0 && objectY == platformTop))
                    onTop = true;
                else
                    onTop = false;
                
                if (onTop)
                {
                    actor.flags |= 0x20;
                    // Snaps actor onto the line, dropping its fraction.
                    actor.y = platformTop << 8;
                    touched = true;
                }
            }
            if (mode == 0)
                break sides;
            // An actor standing on top is not also pushed or blocked from the side.
            if ((actor.flags & 0x20) != 0)
                break sides;
            if (!overlaps(actor))
                break sides;
            // Returns false when actor is not moving toward this actor; with dx equal to 0 both
            // tests fail and the contact goes ahead.
            if (actor.speedX <= 0 && dx > 0)
                return false;
            if (actor.speedX >= 0 && dx < 0)
                return false;
            // These edges ignore flag bit 1, unlike the landing range above.
            int actorLeft = actorX + animation.boxLeft();
            int actorRight = actorX + animation.boxRight();
            // A mover that is rising or falling, or a wall tile at this actor's far edge in the
            // push direction, turns a push into a block.
            if (actor.speedY != 0 || GameCanvas.level.tileAt(dx >= 0 ? actorRight : actorLeft, actorY) == 2)
                mode = 2;
            // Push: the first contact puts actor in state 4 and places it just beside this actor;
            // later frames move this actor by actor's horizontal speed.
            if (mode == 1)
            {
                if (actor.state != 4)
                {
                    actor.setState(4);
                    if (dx >= 0)
                        actor.x = actorLeft - actor.animation.boxRight() - 1;
                    else
                        actor.x = actorRight + actor.animation.boxLeft();
                    actor.x <<= 8;
                }
                else
                {
                    x += actor.speedX;
                }
            }
            else if (actor.state != 0)
            {
                // Block: actor is set to state 0 once, placed just outside this box and given the
                // wall flag for that side, 0x10 when this actor is to its right and 8 when to its
                // left, so walking into it is refused like a tile wall.
                actor.setState(0);
                if (dx >= 0)
                {
                    actor.x = actorLeft - actor.animation.boxRight() - 1;
                    actor.flags |= 0x10;
                }
                else
                {
                    actor.x = actorRight + actor.animation.boxLeft();
                    actor.flags |= 8;
                }
                actor.x <<= 8;
            }
            touched = true;
        }
        return touched;
    }

    /**
     * Tests whether any pixel of the current frame lies inside the view rectangle, using the
     * frame's offset and size rather than the collision box.
     */
    public final boolean isInView()
    {
        int right;
        int left;
        if ((flags & 1) != 0)
        {
            // Screen x is world pixel x minus the scroll plus the view's left edge; a mirrored
            // frame extends left from there.
            int screenX = (x >> 8) - animation.offsetX - GameCanvas.level.scrollX + GameCanvas.level.viewX;
            right = screenX;
            left = screenX - animation.frameWidth - 1;
        }
        else
        {
            int screenX = (x >> 8) + animation.offsetX - GameCanvas.level.scrollX + GameCanvas.level.viewX;
            left = screenX;
            right = screenX + animation.frameWidth - 1;
        }
        int screenY = (y >> 8) + animation.offsetY - GameCanvas.level.scrollY + GameCanvas.level.viewY;
        int top = screenY;
        int bottom = screenY + animation.frameHeight - 1;
        if (right < GameCanvas.level.viewX || left > GameCanvas.level.viewX + GameCanvas.level.viewWidth - 1)
            return false;
        if (bottom < GameCanvas.level.viewY || top > GameCanvas.level.viewY + GameCanvas.level.viewHeight - 1)
            return false;
        return true;
    }

    /**
     * Counts hitTimer down on each paint, so hit blinking and every wait on hitTimer run at paint
     * rate; frames where the count is odd are skipped, so a hit of 30 blinks on every other frame.
     */
    public final void paint(Graphics graphics)
    {
        if (hitTimer > 0)
            hitTimer--;
        if ((hitTimer & 1) != 0)
            return;
        
        // Flag bit 1 selects flip mode 2 for mirrored drawing.
        animation.flipMode = (flags & 1) == 0 ? 0 : 2;
        animation.draw(graphics, (x >> 8) - GameCanvas.level.scrollX + GameCanvas.level.viewX, (y >> 8) - GameCanvas.level.scrollY + GameCanvas.level.viewY);
    }

    /**
     * Enters a new state; state 0 resets the stage.
     */
    final void resetStage()
    {
        // Only entering state 0 resets; other states, death state 8 included, leave everything
        // unchanged.
        if (state != 0)
            return;

        // Full fuel is 14336 (56 << 8); controlFlyingPlayer drains 20 per frame, so a full tank
        // lasts 717 frames.
        Stats.fuel = 14336;
        // Places the camera six eighths down the view; with viewHeight 208 that is 156.
        GameCanvas.level.cameraOffsetY = GameCanvas.level.viewHeight / 8 * 6;
        animation.setAnimation(0);
        Stats.spawnTimer = 10;
        // bounceCount 0 lets the first frame in state 0 spawn a type 6 as soon as coins is
        // positive.
        bounceCount = 0;
    }

    /**
     * Player update: reads the keys, spawns enemies on a timer and keeps
     * the player inside the scroll window.
     */
    final void controlFlyingPlayer()
    {
        // Death state 8: the animation plays out, then the stage is flagged over with end code 16
        // and canvas state 1 is scheduled with a delay of 1500.
        if (state == 8)
        {
            if (animation.advance())
            {
                GameCanvas.stageOver = 1;
                GameCanvas.stageEndCode = 16;
                GameCanvas.scheduleState(1, 1500L);
            }
            return;
        }
        // Key bits: 1 left, 2 right, 4 up, 8 down; bit 0x10 is the fire key read by the shooter
        // and platform players.
        boolean left = (GameCanvas.keys & 1) != 0;
        boolean right = (GameCanvas.keys & 2) != 0;
        boolean up = (GameCanvas.keys & 4) != 0;
        boolean down = (GameCanvas.keys & 8) != 0;
        switch (state)
        {

            case 0:
                int pick = 0;
                // Horizontal bounds follow the camera: from a quarter view width left of camera.x
                // to three quarters right of it minus the frame width; with viewWidth 176 that is
                // 44 pixels left and 132 minus frameWidth right.
                minX = GameCanvas.level.camera.x - (GameCanvas.level.viewWidth >> 2 << 8);
                maxX = GameCanvas.level.camera.x + ((GameCanvas.level.viewWidth >> 2) * 3 - animation.frameWidth << 8);
                // Vertical band in fixed point: 74752 and 87040 are pixel rows 292 and 340.
                minY = 74752;
                maxY = 87040;
                
                if (Stats.spawnTimer <= 0)
                {
                    // The next spawn comes 10 to 24 frames later; Math.abs of nextInt() % 15 gives
                    // 0 to 14.
                    int spawnDelay = 10 + Math.abs(GameCanvas.random.nextInt() % 15);
                    Stats.spawnTimer = spawnDelay;
                    
                    // Enemies
                    int[] enemies = {1, 2, 3, 1, 2, 3, 7, 7};

                    // Flight levels
                    int[] heights = {304, 228, 272, 304, 228, 272, 304, 288};

                    // One extra slot spawns nothing
                    pick = Math.abs(GameCanvas.random.nextInt() % (enemies.length + 1));
                    
                    // pick runs 0 to 8, so one value in nine spawns nothing; the same index
                    // chooses the enemy type and its row, e.g. pick 6 gives type 7 at row 304.
                    if (pick < enemies.length)
                    {
                        Actor enemy = new Actor(enemies[pick]);
                        
                        enemy.flags = 4;
                        
                        // New enemies start one and a half screen widths to the right, 264 pixels
                        // on a 176-pixel screen, and drift left until they pass minus half a
                        // screen width.
                        enemy.x = GameCanvas.screenWidth + (GameCanvas.screenWidth >> 1) << 8;
                        
                        enemy.y = heights[pick] << 8;
                        
                        enemy.setState(0);
                        
                        GameCanvas.level.add(enemy);
                    }
                }
                else
                {
                    Stats.spawnTimer--;
                }
                
                // A type 6 is added each frame while bounceCount is 0, and a type 6 that updates
                // while bounceCount is 0 unlinks itself; once nextInt() & 1 yields 1 the spawning
                // stops until oscillate counts bounceCount back to 0.
                if (Stats.coins > 0 && bounceCount == 0)
                {
                    Actor bouncingCoin = new Actor(6);
                    bouncingCoin.flags = 4;
                    // Starts 25 pixels left of the player's left bound, at the bottom of the band.
                    bouncingCoin.x = GameCanvas.level.camera.x + ((-GameCanvas.level.viewWidth >> 2) - 25 << 8);
                    bouncingCoin.y = maxY;
                    bouncingCoin.setState(0);
                    GameCanvas.level.add(bouncingCoin);
                    bounceCount = GameCanvas.random.nextInt() & 1;
                }
                
                // With no coins the keys and the downward drift are ignored and the animation is
                // not advanced; the player is only clamped.
                if (Stats.coins > 0)
                {
                    animation.advance();
                    if (left)
                        x -= 2048;
                    if (right)
                        x += 2048;
                    // Without up the player sinks 8 pixels a frame; up lifts 8, and down adds
                    // another 8, so holding down falls 16.
                    if (up)
                        y -= 2048;
                    else
                        y += 2048;
                    if (down)
                        y += 2048;
                }
                
                if (x < minX)
                    x = minX;
                if (x > maxX)
                    x = maxX;
                if (y < minY)
                    y = minY;
                if (y > maxY)
                    y = maxY;
                // The animation follows height above the bottom of the band: more than 30 pixels
                // up uses 2, more than 10 uses 1, otherwise 0, or 3 when coins is 0.
                if (y < maxY - 7680)
                    animation.setAnimation(2);
                else if (y < maxY - 2560)
                    animation.setAnimation(1);
                else if (y <= maxY)
                    if (Stats.coins > 0)
                        animation.setAnimation(0);
                    else
                        animation.setAnimation(3);

                // Fuel only counts down to 0 here; nothing in this routine reacts to an empty
                // tank.
                if (Stats.fuel > 0)
                {
                    Stats.fuel -= 20;
                    return;
                }
                Stats.fuel = 0;
                break;
        }
    }

    /**
     * Spawns the companion actor (type 5) and links it as owner.
     */
    final void spawnChild()
    {
        Actor backgroundCoin = new Actor(5);
        backgroundCoin.flags = 4;
        backgroundCoin.owner = this;
        // Places the companion near the right of the camera view, at camera.x plus three quarters
        // of the view width minus 24 pixels (156 pixels for viewWidth 240), at this actor's
        // height.
        backgroundCoin.x = GameCanvas.level.camera.x + ((-GameCanvas.level.viewWidth >> 2) + GameCanvas.level.viewWidth - 24 << 8);
        backgroundCoin.y = y;
        backgroundCoin.setState(0);
        GameCanvas.level.add(backgroundCoin);
        // The two owners point at each other: the chaser's non-null owner stops further spawnChild
        // calls, and the companion watches its owner's x in checkCarriedOff.
        this.owner = backgroundCoin;
    }

    /**
     * Entry routine for type 1; like the other one-line entry routines, it restarts animation 0 on
     * every state change.
     */
    final void resetAnim()
    {
        animation.setAnimation(0);
    }

    /**
     * Scrolls left, spawning the companion first; hurts the player on contact.
     */
    final void chaseStep()
    {
        // Each of types 1, 2 and 3 spawns its companion on its first update only, since owner is
        // set from then on.
        if (owner == null)
            spawnChild();

        // 3072 is 12 pixels a frame; removal comes once x passes minus half a screen width, below
        // -88 pixels on a 176-pixel screen.
        x -= 3072;
        
        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();

        // Contact only hurts while coins is positive; hurt itself ignores repeats while the
        // player's hitTimer runs.
        if (touchesPlayer() && Stats.coins > 0)
            GameCanvas.player.hurt(1, false);
    }

    /**
     * Idle.
     */
    final void idleAnim()
    {
        animation.setAnimation(0);
    }

    /**
     * Scrolls left, spawning the companion first; hurts the player on contact.
     */
    final void chaseStep2()
    {
        // Same behaviour as chaseStep, for type 2.
        if (owner == null)
            spawnChild();

        x -= 3072;
        
        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();
        
        if (touchesPlayer() && Stats.coins > 0)
            GameCanvas.player.hurt(1, false);
    }

    /**
     * Spawns a projectile (type 4) next to this actor.
     */
    final void spawnProjectile()
    {
        // Projectile
        Actor projectile = new Actor(4);
        projectile.flags = 4;
        // Entry routine for type 3: every state change adds a type 4 projectile 8 pixels right of
        // and 16 pixels below this actor.
        projectile.x = x + 2048;
        projectile.y = y + 4096;
        projectile.setState(0);
        GameCanvas.level.add(projectile);
        animation.setAnimation(0);
    }

    /**
     * Scrolls left, spawning the companion first; hurts the player on contact.
     */
    final void driftStep()
    {
        // Type 3 moves and hurts like types 1 and 2.
        if (owner == null)
            spawnChild();

        x -= 3072;

        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();

        if (touchesPlayer() && Stats.coins > 0)
            GameCanvas.player.hurt(1, false);
    }

    final void waitAnim()
    {
        animation.setAnimation(0);
    }

    /**
     * Drifts left.
     */
    final void driftLeft()
    {
        // Type 4 only drifts left 12 pixels a frame; this routine never hurts the player.
        animation.advance();
        x -= 3072;

        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();

    }

    /**
     * Motionless.
     */
    final void stillAnim()
    {
        animation.setAnimation(0);
    }

    /**
     * Removed once its owner has scrolled onto the screen.
     */
    final void checkCarriedOff()
    {
        animation.advance();
        // The type 5 companion leaves once its owner's x is less than screenWidth pixels.
        if (owner.x < GameCanvas.screenWidth << 8)
            unlink();
    }

    /**
     * Entry routine for type 6; it resets the shared cursor, so a new type 6 restarts the swing
     * for every live type 6.
     */
    final void startOscillate()
    {
        animation.setAnimation(0);
        oscIndex = 0;
        oscDir = 1;
    }

    final void oscillate()
    {
        // Acts only while bounceCount is positive; at 0 the actor unlinks.
        if (bounceCount > 0)
        {
            animation.advance();
            // oscIndex 0 to 111 maps to table entries 0 to 13 after the shift; on reaching 112 the
            // direction flips and the table is read back down.
            x += OSC_OFFSETS[oscIndex >> 3] << 8;
            oscIndex += oscDir;

            // With 15 entries the range is 0 to 112; oscDir is -1 only at the bottom end, so each
            // return to 0 uses up one bounce.
            if (oscIndex <= 0 || oscIndex >= (OSC_OFFSETS.length - 1) << 3)
            {
                if (oscDir == -1)
                    bounceCount--;

                oscDir *= -1;
            }

            // Contact hurts like the chasers.
            if (touchesPlayer() && Stats.coins > 0)
                GameCanvas.player.hurt(1, false);

        }
        else
        {
            unlink();
        }
    }

    /**
     * Entry routine for type 7.
     */
    final void waitFrame()
    {
        animation.setAnimation(0);
    }

    final void chaseDown()
    {
        animation.advance();
        x -= 3072;

        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();

        // Type 7 is a pickup: touching it while coins is positive adds 1280 fuel capped at 14336,
        // costs one coin and removes it; from 13800 fuel the sum 15080 is cut to 14336.
        if (touchesPlayer() && Stats.coins > 0)
        {
            if (Stats.fuel < 14336)
                Stats.fuel += 1280;

            if (Stats.fuel > 14336)
                Stats.fuel = 14336;

            Stats.coins--;
            unlink();
        }
    }

    /**
     * Entry routine for type 8: only state 0 resets the animation and delays the first ground
     * enemy by 20 frames.
     */
    final void armSpawner()
    {
        if (state != 0)
            return;
        
        animation.setAnimation(0);
        Stats.spawnTimer = 20;
    }

    /**
     * Player update for the stage with ground enemies (types 9 to 12).
     */
    final void controlGroundPlayer()
    {
        if (state == 8)
        {
            if (animation.advance())
            {
                GameCanvas.stageOver = 1;
                GameCanvas.stageEndCode = 16;
                GameCanvas.scheduleState(1, 1500L);
            }
            return;
        }
        boolean left = (GameCanvas.keys & 1) != 0;
        boolean right = (GameCanvas.keys & 2) != 0;
        boolean up = (GameCanvas.keys & 4) != 0;
        boolean down = (GameCanvas.keys & 8) != 0;
        switch (state)
        {
         
            case 0:
                
                // Bounds follow the scroll position: x from 5 pixels past scrollX to 40 pixels
                // before the screen's right edge, y in a band from 70 to 15 pixels above the
                // bottom.
                minX = GameCanvas.level.scrollX + 5 << 8;
                maxX = GameCanvas.level.scrollX + GameCanvas.screenWidth - 40 << 8;
                minY = GameCanvas.level.scrollY + GameCanvas.screenHeight - 70 << 8;
                maxY = GameCanvas.level.scrollY + GameCanvas.screenHeight - 15 << 8;
                if (Stats.spawnTimer <= 0)
                {
                    int roll = 0;

                    // Enemies
                    int[] enemies = {9, 10, 11, 12};
                    
                    Stats.spawnTimer = 10 + Math.abs(GameCanvas.random.nextInt() % 15);

                    // Nine of ten roll values pick type 9, 10 or 11 evenly; the tenth picks type
                    // 12.
                    int kind = Math.abs(GameCanvas.random.nextInt() % 10) != 0 ? Math.abs(GameCanvas.random.nextInt() % 3) : 3;
                    
                    if (kind >= enemies.length)
                        break;

                    int count = 1;
                    // One roll in five spawns a pair instead of a single enemy.
                    roll = Math.abs(GameCanvas.random.nextInt() % 5);
                    if (roll == 0)
                        count = 2;

                    for (int n = 0; n < count; n++)
                    {
                        Actor enemy = new Actor(enemies[kind]);
                        enemy.flags = 4;
                        enemy.x = GameCanvas.screenWidth + (GameCanvas.screenWidth >> 1) << 8;
                        roll = Math.abs(GameCanvas.random.nextInt() % 3);
                        // Each enemy gets its own row 8, 24 or 40 pixels above maxY, so a pair can
                        // share a row.
                        roll = roll * 16 + 8;
                        enemy.y = maxY - (roll << 8);
                        enemy.setState(0);
                        GameCanvas.level.add(enemy);
                    }

                }
                else
                {
                    Stats.spawnTimer--;
                }
                if (Stats.coins > 0)
                    animation.advance();
                // Movement is 4 pixels a frame per held direction and only while coins is
                // positive; there is no drift.
                if (Stats.coins > 0)
                {
                    if (left)
                        x -= 1024;
                    if (right)
                        x += 1024;
                    if (up)
                        y -= 1024;
                    if (down)
                        y += 1024;
                }
                if (x < minX)
                    x = minX;
                if (x > maxX)
                    x = maxX;
                if (y < minY)
                    y = minY;
                if (y > maxY)
                    y = maxY;
                break;
        }

    }

    final void holdAnim()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 9: drifts left 6 pixels a frame; on contact while coins is positive it hurts
     * the player and shoves it 4 pixels left and 4 pixels away from this actor vertically.
     */
    final void flyAndRam()
    {
        animation.advance();
        x -= 1536;
        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();
        if (touchesPlayer() && Stats.coins > 0)
        {
            GameCanvas.player.hurt(1, false);
            // The shove repeats on every overlapping frame, even while hurt ignores the hit.
            GameCanvas.player.x -= 1024;
            if (GameCanvas.player.y < y)
                GameCanvas.player.y -= 1024;
            else
                GameCanvas.player.y += 1024;
        }
    }

    final void restAnim()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 10, the same as flyAndRam.
     */
    final void diveStep()
    {
        animation.advance();
        x -= 1536;
        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();
        if (touchesPlayer() && Stats.coins > 0)
        {
            GameCanvas.player.hurt(1, false);
            GameCanvas.player.x -= 1024;
            if (GameCanvas.player.y < y)
                GameCanvas.player.y -= 1024;
            else
                GameCanvas.player.y += 1024;
        }
    }

    final void stayFrame()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 11, the same as flyAndRam.
     */
    final void swoopStep()
    {
        animation.advance();
        x -= 1536;
        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();
        if (touchesPlayer() && Stats.coins > 0)
        {
            GameCanvas.player.hurt(1, false);
            GameCanvas.player.x -= 1024;
            if (GameCanvas.player.y < y)
                GameCanvas.player.y -= 1024;
            else
                GameCanvas.player.y += 1024;
        }
    }

    /**
     * Entry routine for type 12.
     */
    final void rest()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 12: drifts like types 9 to 11 but does not hurt; touching it while coins is
     * positive takes a coin and removes it.
     */
    final void bobDown()
    {
        animation.advance();
        x -= 1536;
        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();
        if (touchesPlayer() && Stats.coins > 0)
        {
            Stats.coins--;
            unlink();
        }
    }

    /**
     * Entry routine for type 13, the shooter player: state 0 fills fuel, which firing spends, and
     * delays the first enemy by 10 frames.
     */
    final void startCountdown()
    {
        if (state != 0)
            return;
        
        Stats.fuel = 14336;
        
        animation.setAnimation(0);
        Stats.spawnTimer = 10;
    }

    /**
     * Update for type 13: the same death handling and clamping as the ground player, 8-pixel
     * moves, spawning of types 15 and 17, and missile fire.
     */
    final void controlShooterPlayer()
    {
        if (state == 8)
        {
            if (animation.advance())
            {
                GameCanvas.stageOver = 1;
                GameCanvas.stageEndCode = 16;
                GameCanvas.scheduleState(1, 1500L);
            }
            return;
        }
        boolean left = (GameCanvas.keys & 1) != 0;
        boolean right = (GameCanvas.keys & 2) != 0;
        boolean up = (GameCanvas.keys & 4) != 0;
        boolean down = (GameCanvas.keys & 8) != 0;
        boolean fire = (GameCanvas.keys & 0x10) != 0;
        switch (state)
        {
         
            case 0:
                
                minX = GameCanvas.level.scrollX + 5 << 8;
                maxX = GameCanvas.level.scrollX + GameCanvas.screenWidth - 40 << 8;
                // The vertical band is taller than the ground player's: 159 to 15 pixels above the
                // screen bottom.
                minY = GameCanvas.level.scrollY + GameCanvas.screenHeight - 159 << 8;
                maxY = GameCanvas.level.scrollY + GameCanvas.screenHeight - 15 << 8;
                
                if (Stats.spawnTimer <= 0)
                {
                    Stats.spawnTimer = 10 + Math.abs(GameCanvas.random.nextInt() % 15);
                    int[] enemies = {15, 15, 15, 17};
                    int pick;
                    // pick 0 to 4: 0 to 2 give type 15, 3 gives type 17, 4 spawns nothing.
                    if ((pick = Math.abs(GameCanvas.random.nextInt() % (enemies.length + 1))) < enemies.length)
                    {
                        Actor enemy =  new Actor(enemies[pick]);
                        enemy.flags = 4;
                        enemy.x = GameCanvas.screenWidth + (GameCanvas.screenWidth >> 1) << 8;
                        pick = Math.abs(GameCanvas.random.nextInt() % 9);
                        // pick is rolled again, 0 to 8, in 16-pixel steps, so enemies start 0 to
                        // 128 pixels above maxY.
                        enemy.y = maxY - (pick << 4 << 8);
                        enemy.setState(0);
                        GameCanvas.level.add(enemy);
                    }
                }
                else
                {
                    Stats.spawnTimer--;
                }
                if (Stats.coins > 0)
                {
                    animation.advance();
                    if (left)
                        this.x -= 2048;
                    if (right)
                        this.x += 2048;
                    if (up)
                        this.y -= 2048;
                    if (down)
                        this.y += 2048;
                }
                if (this.x < minX)
                    this.x = minX;
                if (this.x > maxX)
                    this.x = maxX;
                if (this.y < minY)
                    this.y = minY;
                if (this.y > maxY)
                    this.y = maxY;
                // A missile is added on every frame the fire key is down and fuel is positive, at
                // 768 each, so a full tank of 14336 gives 19 missiles.
                if (fire && Stats.fuel > 0)
                {
                    // Fire a missile (type 14) while the fire key is held
                    Actor newMissile = new Actor(14);
                    newMissile.owner = this;
                    newMissile.flags = 4;
                    // Starts 17 pixels left of and 3 pixels above the player.
                    newMissile.x = this.x - 4352;
                    newMissile.y = this.y - 768;
                    newMissile.setState(0);
                    GameCanvas.level.add(newMissile);
                    Stats.fuel -= 768;
                }
                break;
        }
    }

    final void restFrame()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 14: moves right 8 pixels a frame, hits type 15 and type 16 actors, and is
     * removed through state 8.
     */
    final void flyMissile()
    {
        animation.advance();
        x += 2048;
        // Past the screen width, state 8 is entered and the switch below unlinks the missile in
        // the same update.
        if (x > GameCanvas.screenWidth << 8)
            setState(8);

        switch (state)
        {
            case 0:
                Actor other;
                // Walks the whole circular list from the level's head actor; the walk continues
                // after a type 16 is unlinked, since the removed actor keeps its own next.
                for (other = GameCanvas.level.actors.next; other != GameCanvas.level.actors; other = other.next)
                {
                    switch (other.type)
                    {
                        case 15:
                            if (overlaps(other))
                            {
                                // The missile is only marked here and unlinked on its next update,
                                // so it can still hit another enemy later in the same walk.
                                setState(8);
                                // hurt sets the enemy's hitTimer to 30 and it is then cut to 5, so
                                // the type 15 is removed after five paint calls; its setState(8)
                                // also reschedules its drop time.
                                other.hurt(1, false);
                                other.hitTimer = 5;
                                other.setState(8);
                            }
                            break;

                        case 16:
                            if (overlaps(other))
                                other.unlink();
                            break;
                    }

                }

                break;

            case 8:
                unlink();
                break;
        }
    }

    /**
     * Entry routine for type 15: the next drop comes 1000 to 4999 time units after
     * GameCanvas.currentTime().
     */
    final void scheduleSpawn()
    {
        animation.setAnimation(0);
        nextSpawnTime = GameCanvas.currentTime() + 1000L + Math.abs(GameCanvas.random.nextInt() % 4000);
    }

    /**
     * Type 15: flies left and periodically drops a type 16 actor.
     */
    final void emitPeriodic()
    {
        animation.advance();
        x -= 2048;
        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();
        switch (state)
        {
            // Moving
            case 0:
                // The dropper only hurts and drops while the player is type 13.
                if (GameCanvas.player.type == 13)
                {
                    if (touchesPlayer() && Stats.coins > 0)
                        GameCanvas.player.hurt(1, false);
                    if (GameCanvas.currentTime() > nextSpawnTime)
                    {
                        Actor newStar = new Actor(16);
                        newStar.owner = this;
                        newStar.flags = 4;
                        
                        // Same position as the actor
                        newStar.x = x;
                        newStar.y = y;
                        
                        newStar.setState(0);
                        
                        GameCanvas.level.add(newStar);
                        
                        // Each drop schedules the next one the same way as the entry routine.
                        nextSpawnTime = GameCanvas.currentTime() + 1000L + Math.abs(GameCanvas.random.nextInt() % 4000);
                    }
                }
                break;

            // Delete
            case 8:
                // State 8 is entered after a missile hit; once paint has counted hitTimer to 0 the
                // actor is removed and a coin is taken.
                if (hitTimer == 0)
                {
                    unlink();
                    Stats.coins--;
                }
                break;
        }
    }

    final void stayIdle()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 16: drops 4 pixels a frame, hurts the player on contact, and is removed as
     * soon as its frame leaves the view.
     */
    final void fall()
    {
        animation.advance();
        y += 1024;
        // Leaving the view sets state 8, and the switch below unlinks it in the same update.
        if (!isInView())
            setState(8);
        switch (state)
        {
            case 0:
                if (touchesPlayer() && Stats.coins > 0)
                {
                    GameCanvas.player.hurt(1, false);
                    setState(8);
                }
                break;

            case 8:
                unlink();
                break;
        }
    }

    final void hold()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 17, a fuel pickup worth 3584, capped at 14336; unlike type 7 it costs no
     * coin.
     */
    final void boostFly()
    {
        animation.advance();
        x -= 2048;
        if (x < -GameCanvas.screenWidth >> 1 << 8)
            unlink();
        if (touchesPlayer() && Stats.coins > 0)
        {
            if (Stats.fuel < 14336)
                Stats.fuel += 3584;
            if (Stats.fuel > 14336)
                Stats.fuel = 14336;
            unlink();
        }
    }

    /**
     * Entry routine for type 18, the platform player: most states select the animation with the
     * same index; state 5 has no case and leaves the animation as it was.
     */
    final void switchAnim()
    {
        switch (state)
        {
            case 0:
                animation.setAnimation(0);
                break;

            case 1:
                animation.setAnimation(1);
                break;

            case 2:
                animation.setAnimation(2);
                break;

            case 3:
                animation.setAnimation(3);
                break;

            case 4:
                animation.setAnimation(4);
                break;

            case 6:
                animation.setAnimation(6);
                break;

            // Knockback moves 4 pixels a frame opposite to the facing, so a mirrored player moves
            // right.
            case 7:
                if ((flags & 1) != 0)
                    speedX = 1024;
                else
                    speedX = -1024;
                
                animation.setAnimation(0);
                break;

            // Death: motion stops and animation 7 plays with pause 5; controlPlatformPlayer ends
            // the stage when advance returns true.
            case 8:
                speedY = 0;
                speedX = 0;
                
                // Starting destroyed animation
                animation.setAnimation(7);
                animation.setPause(5, true);
                break;

            case 9:
                animation.setAnimation(0);
                break;
        }
    }

    /**
     * Platform player update: walking, jumping, ducking and respawning
     * at the last checkpoint after a fall.
     */
    final void controlPlatformPlayer()
    {
        if (state == 8)
        {
            if (animation.advance())
            {
                GameCanvas.stageOver = 1;
                GameCanvas.stageEndCode = 16;
                GameCanvas.scheduleState(1, 1500L);
            }
            return;
        }
        int moveX = 0;
        int moveY = 0;
        boolean left = (GameCanvas.keys & 1) != 0;
        boolean right = (GameCanvas.keys & 2) != 0;
        boolean up = (GameCanvas.keys & 4) != 0;
        boolean down = (GameCanvas.keys & 8) != 0;
        // Support comes from flags 0x20 (on an actor, from pushOrBlock) and 0x40 (on ground, from
        // moveInTiles) set during earlier movement; with neither, any state but 3 and 8 is forced
        // into state 3.
        if (state != 3 && (flags & 0x60) == 0)
            setState(3);
        switch (state)
        {
            // Idle checks jump, walk, duck and attack in that order, so up wins when several keys
            // are held.
            case 0:
                speedX = 0;
                if (up)
                {
                    // A jump starts at 12 pixels a frame upward; gravity then gives 10, 8, 6, 4,
                    // 2, so the player rises 42 pixels before speedY reaches 0.
                    speedY = -3072;
                    if (left)
                        moveX = -1024;
                    else if (right)
                        moveX = 1024;
                    setState(3);
                    break;
                }
                // Walking needs the matching wall flag clear, so a key toward a wall leaves the
                // player idle.
                if (left && (flags & 8) == 0 || right && (flags & 0x10) == 0)
                {
                    moveX = left ? -1024 : 1024;
                    setState(1);
                    break;
                }
                if (down)
                {
                    setState(2);
                    break;
                }
                // The fire key enters state 6, the attack that patrolling enemies test for.
                if ((GameCanvas.keys & 0x10) != 0)
                {
                    setState(6);
                    break;
                }
                animation.advance();
                break;

            // States 1 and 4 share walking; a key against the wall flag or against the current
            // motion zeroes speedX, and any frame without a move returns to idle.
            case 1:
            case 4:
                if (right)
                {
                    if ((flags & 0x10) == 0 && speedX >= 0)
                        moveX = 1024;
                    else
                        speedX = 0;
                }
                else if (left)
                {
                    if ((flags & 8) == 0 && speedX <= 0)
                        moveX = -1024;
                    else
                        speedX = 0;
                }
                if (moveX == 0)
                {
                    setState(0);
                    break;
                }
                if (up)
                {
                    speedY = -3072;
                    setState(3);
                    break;
                }
                animation.advance();
                break;

            case 2:
                if (!down)
                    setState(0);
                break;

            // Airborne: once falling or still and supported again it lands into walking or idle.
            case 3:
                if (speedY >= 0 && (flags & 0x60) != 0)
                {
                    speedY = 0;
                    setState(speedX != 0 ? 1 : 0);
                    break;
                }
                // The jump animation plays once and holds on its last frame.
                if (animation.frameIndex < animation.frameCount - 1)
                    animation.advance();
                if (right && (flags & 0x10) == 0)
                    moveX = 512;
                else if (left && (flags & 8) == 0)
                    moveX = -512;
                // Gravity adds 512 per frame up to the 4096 cap, and air steering is half the
                // ground acceleration.
                moveY = 512;
                break;

            // The attack lasts until its animation finishes.
            case 6:
                if (animation.advance())
                    setState(0);
                break;

            case 7:
                if (hitTimer < 40)
                    setState(0);
                break;
        }
        // Speeds add this frame's acceleration, then friction of 64 toward zero on x, then the
        // caps; walking from rest gives 1024 - 64 = 960, then 960 + 1024 - 64 = 1920, capped to
        // 1024.
        speedX += moveX;
        speedY += moveY;
        speedX = approachZero(speedX, 64);
        if (speedX > 1024)
            speedX = 1024;
        else if (speedX < -1024)
            speedX = -1024;
        if (speedY > 4096)
            speedY = 4096;
        else if (speedY < -4096)
            speedY = -4096;
        // Each landing on ground moves the checkpoint; standing on another actor sets only 0x20
        // and does not.
        if (moveInTiles() && (flags & 0x40) != 0)
        {
            // Snaps to the middle of the 16-pixel column: pixel x 37 gives 32 + 8 = 40; the
            // 0xfff000 mask keeps pixel values below 4096 only.
            checkpointX = (x & 0xfff000) + 2048;
            checkpointY = y;
        }
        // Facing follows this frame's input, not the speed, so knockback keeps the facing.
        if (moveX > 0)
            flags &= ~1;
        else if (moveX < 0)
            flags |= 1;
        // Fell below the map
        if (y >> 8 > GameCanvas.level.bottom() + animation.frameHeight + 32)
        {
            // Clearing hitTimer keeps the fall from being ignored; the hit equals the whole
            // health, so it costs a life or, with none left, kills.
            hitTimer = 0;
            hurt(GameCanvas.health, false);
            // After a life is spent health is full again and the player returns to the checkpoint
            // with the ground flag set, so the next update does not force state 3; after the last
            // life both are 0 and the player stays in state 8 where it fell.
            if (GameCanvas.health != 0 || GameCanvas.lives != 0)
            {
                x = checkpointX;
                y = checkpointY;
                flags |= 0x40;
            }
        }
    }

    /**
     * Entry routine for type 19, the guard.
     */
    final void flyMode()
    {
        switch (state)
        {
            case 0:
                flags |= 4;
                animation.setAnimation(0);
                // The patrol range comes from the first four spawn bytes as two little-endian
                // 16-bit pixel values: bytes 0x40 and 0x01 give minX 320.
                minX = (data[1] & 0xff) << 8 | data[0] & 0xff;
                maxX = (data[3] & 0xff) << 8 | data[2] & 0xff;
                // The guard takes two attack hits.
                counter = 2;
                return;

            case 1:
                animation.setAnimation(1);
                // Walks 3 pixels a frame in the facing direction; each return to state 1
                // recomputes the speed from flag bit 1.
                speedX = 768 * ((flags & 1) != 0 ? -1 : 1);
                return;

            case 6:
                animation.setAnimation(2);
                return;

            case 8:
                animation.setAnimation(3);
                break;
        }
    }

    /**
     * Walks between minX and maxX; takes two hits from an attacking player.
     */
    final void patrolGuard()
    {
        int posX = 0;
        switch (state)
        {
            // State 0 only enters state 1, whose entry routine sets the walking speed.
            case 0:
                setState(1);
                return;

            case 1:
                animation.advance();
                x += speedX;
                posX = x >> 8;
                // Compares pixel x with the range in pixels; at either end speed and facing flip.
                if (posX <= minX || posX >= maxX)
                {
                    speedX = -speedX;
                    flags ^= 1;
                }
                if (touchesPlayer())
                {
                    // An attacking player (state 6) lands a hit: this guard's hitTimer starts,
                    // counter drops, and the guard is stunned in state 6 or, at 0, dies in state
                    // 8; otherwise the guard hurts the player.
                    if (GameCanvas.player.state == 6)
                    {
                        hurt(1, false);
                        counter--;
                        if (counter <= 0)
                        {
                            setState(8);
                            return;
                        }
                        setState(6);
                        return;
                    }
                    GameCanvas.player.hurt(1, false);
                    return;
                }
                break;

            // Stunned: holds the last frame until the player's attack ends, then walks again.
            case 6:
                if (animation.frameIndex < animation.frameCount - 1)
                    animation.advance();
                if (GameCanvas.player.state != 6)
                {
                    setState(1);
                    return;
                }
                break;

            // Dying: removed once paint has counted its hitTimer down to 0.
            case 8:
                if (animation.frameIndex < animation.frameCount - 1)
                    animation.advance();
                if (hitTimer == 0)
                    unlink();
                break;
        }
    }

    final void faceForward()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 20: touching the player ends the level through GameCanvas.reachGoal.
     */
    final void checkExit()
    {
        if (touchesPlayer())
            GameCanvas.reachGoal();
    }

    /**
     * Entry routine for type 21: every state but 8 resets the animation and hides an owner that is
     * also type 21.
     */
    final void deactivate()
    {
        if (state != 8)
        {
            flags |= 4;
            animation.setAnimation(0);
            if (owner != null && owner.type == 21)
                owner.animation.visible = false;
        }
    }

    /**
     * Update for type 21: in state 0 it waits for contact and reacts by owner type; in state 1 an
     * actor owned by a type 21 follows LAUNCH_PATH until it leaves the view.
     */
    final void chaseAi()
    {
        switch (state)
        {
            case 0:
                if (touchesPlayer())
                {
                    if (owner != null)
                    {
                        switch (owner.type)
                        {
                            case 21:
                                // Only a player that is falling or still and standing on something
                                // is caught; it stops vertically and goes into state 9.
                                if (GameCanvas.player.speedY >= 0 && (GameCanvas.player.flags & 0x60) != 0)
                                {
                                    GameCanvas.player.speedY = 0;
                                    GameCanvas.player.setState(9);
                                    counter = 0;
                                    setState(1);
                                    owner.animation.visible = true;
                                }
                                break;

                            // With a type 28 owner, a visible actor starts itself and the owner in
                            // state 1, once.
                            case 28:
                                if (animation.visible && owner.state != 1)
                                {
                                    setState(1);
                                    owner.setState(1);
                                }
                                break;
                        }
                    }
                    else
                    {
                        // Without an owner, contact ends the level like type 20.
                        GameCanvas.reachGoal();
                    }
                }
                break;

            case 1:
                if (isInView())
                {
                    if (owner != null && owner.type == 21)
                    {
                        // counter rises by 2 per frame; after the last pair it is held at 24, so
                        // (-8, 40) repeats, 8 pixels left and 40 down a frame, until the actor
                        // leaves the view.
                        x += LAUNCH_PATH[counter++] << 8;
                        y += LAUNCH_PATH[counter++] << 8;
                        if (counter >= 25)
                            counter = 24;
                    }
                }
                else
                {
                    // Leaving the view returns the player to idle, hides this actor and enters
                    // state 8, where this routine does nothing more.
                    GameCanvas.player.setState(0);
                    animation.visible = false;
                    setState(8);
                }
                break;
        }
    }

    final void setIdle()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 23: a touch gives one life, up to 9, and refills health.
     */
    final void pickupBump()
    {
        animation.advance();
        if (overlaps(GameCanvas.player))
        {
            unlink();
            if (GameCanvas.lives < 9)
                GameCanvas.lives++;
            GameCanvas.health = GameCanvas.maxHealth;
        }
    }

    final void stopAnim()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 24.
     */
    final void collectCoin()
    {
        animation.advance();
        if (overlaps(GameCanvas.player))
        {
            unlink();
            // Coins count up to 49; the fiftieth resets the count to 0, raises maxHealth by one up
            // to 9 and refills health.
            if (Stats.coins < 49)
            {
                Stats.coins++;
                return;
            }
            Stats.coins = 0;
            if (GameCanvas.maxHealth < 9)
                GameCanvas.maxHealth++;
            GameCanvas.health = GameCanvas.maxHealth;
        }
    }

    final void lockAnim()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 25, a spring: when the player lands on top it is thrown up at the full 16
     * pixels a frame, and the spring shows frame 1 for one update.
     */
    final void tryGrab()
    {
        switch (state)
        {
            case 0:
                if (pushOrBlock(GameCanvas.player, 0))
                {
                    GameCanvas.player.speedY = -4096;
                    GameCanvas.player.setState(3);
                    setState(1);
                    // Set after setState(1), since the entry routine restarts animation 0.
                    animation.selectFrame(1);
                }
                break;

            case 1:
                animation.selectFrame(0);
                setState(0);
                break;
        }
    }

    final void pauseAnim()
    {
        animation.setAnimation(0);
    }

    /**
     * Throws the player up when landed on.
     */
    final void grabOnHit()
    {
        // Same spring behaviour as tryGrab, for type 26.
        switch (state)
        {
         
            case 0:
                if (pushOrBlock(GameCanvas.player, 0))
                {
                    GameCanvas.player.speedY = -4096;
                    GameCanvas.player.setState(3);
                    setState(1);
                    animation.selectFrame(1);
                }
                break;
                
            case 1:
                animation.selectFrame(0);
                setState(0);
                break;
        }
    }

    /**
     * Entry routine for type 27, set up like the guard but with no animation changes for the hit
     * and death states.
     */
    final void flyPatrol()
    {
        switch (state)
        {
            case 0:
                flags |= 4;
                animation.setAnimation(0);
                minX = (data[1] & 0xff) << 8 | data[0] & 0xff;
                maxX = (data[3] & 0xff) << 8 | data[2] & 0xff;
                counter = 2;
                break;

            case 1:
                animation.setAnimation(0);
                
                // Direction
                speedX = 768 * ((flags & 1) != 0 ? -1 : 1);
                break;
        }
    }

    /**
     * Update for type 27: like patrolGuard, except the animation advances in every state and a
     * stunned or dying actor does not hold its last frame.
     */
    final void patrolLoop()
    {
        int posX = 0;
        animation.advance();
        switch (state)
        {
         
            case 0:
                setState(1);
                return;

            case 1:
                x += speedX;
                posX = x >> 8;
                if (posX <= minX || posX >= maxX)
                {
                    speedX = -speedX;
                    flags ^= 1;
                }
                if (touchesPlayer())
                {
                    if (GameCanvas.player.state == 6)
                    {
                        hurt(1, false);
                        counter--;
                        if (counter <= 0)
                        {
                            setState(8);
                            return;
                        }
                        else
                        {
                            setState(6);
                            return;
                        }
                    }
                    else
                    {
                        GameCanvas.player.hurt(1, false);
                    }
                }
                break;

            case 6:
                if (GameCanvas.player.state != 6)
                    setState(1);
                break;

            // Removed once hitTimer, started by the last hit, reaches 0.
            case 8:
                if (hitTimer == 0)
                    unlink();
                break;
        }
    }

    /**
     * Entry routine for type 28.
     */
    final void idleWait()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 28: idle in state 0; in state 1, started by chaseAi, it plays its animation,
     * jumping back to frame 2 whenever advance returns true, and is solid for the player in
     * blocking mode.
     */
    final void launch()
    {
        switch (state)
        {
            case 0:
                break;

            case 1:
                if (animation.advance())
                    animation.selectFrame(2);
                pushOrBlock(GameCanvas.player, 2);
                break;
        }
    }

    /**
     * Entry routine for type 29, like flyMode but without a hit counter, so one hit is enough.
     */
    final void seekFlight()
    {
        switch (state)
        {
         
            case 0:
                flags |= 4;
                animation.setAnimation(0);
                minX = (data[1] & 0xff) << 8 | data[0] & 0xff;
                maxX = (data[3] & 0xff) << 8 | data[2] & 0xff;
                return;

            case 1:
                animation.setAnimation(0);
                speedX = 768 * ((flags & 1) != 0 ? -1 : 1);
                break;
        }
    }

    final void patrolPause()
    {
        int posX = 0;
        switch (state)
        {
         
            case 0:
                setState(1);
                break;

            case 1:
                animation.advance();
                x += speedX;
                posX = x >> 8;
                if (posX <= minX || posX >= maxX)
                {
                    speedX = -speedX;
                    flags ^= 1;
                }
                if (touchesPlayer())
                {
                    if (GameCanvas.player.state == 6)
                    {
                        hurt(1, false);
                        // Type 29 has no entry case for state 7, so speed and animation stay, but
                        // this routine stops moving it and waits for hitTimer to reach 0.
                        setState(7);
                        return;
                    }
                    else
                    {
                        GameCanvas.player.hurt(1, false);
                    }
                }
                break;

            case 7:
                if (hitTimer == 0)
                    unlink();
                break;
        }
    }

    /**
     * Entry routine for type 30: restarts animation 0 with a random pause of 5 to 19.
     */
    final void randomTimer()
    {
        flags |= 4;
        animation.setAnimation(0);
        animation.setPause(5 + Math.abs(GameCanvas.random.nextInt() % 15), false);
    }

    /**
     * Update for type 30: hurts the player on contact only while the animation is visible.
     */
    final void checkAnimation()
    {
        animation.advance();
        if (touchesPlayer() && animation.visible)
            GameCanvas.player.hurt(1, false);
    }

    /**
     * Entry routine for type 31, which has no update routine.
     */
    final void stopFrame()
    {
        animation.setAnimation(0);
    }

    final void keepFrame()
    {
        animation.setAnimation(0);
    }

    /**
     * Update for type 32: solid for the player only while its animation shows frame 0; the frame
     * is not advanced here.
     */
    final void resumeAnim()
    {
        if (animation.frameIndex == 0)
            pushOrBlock(GameCanvas.player, 2);
    }

    /**
     * Entry routine for type 33: copies the owner's current frame, so a pair starts in step.
     */
    final void syncFrame()
    {
        animation.setAnimation(0);
        if (owner != null)
            animation.selectFrame(owner.animation.frameIndex);
    }

    final void pairBlock()
    {
        switch (state)
        {
         
            case 0:
                // Needs an attacking player that overlaps this actor and faces the same way.
                if (GameCanvas.player.state == 6 && overlaps(GameCanvas.player) && (GameCanvas.player.flags & 1) == (flags & 1))
                {
                    // setState(1) first copies the owner's frame, then the toggle flips it and
                    // copies the result back, so both actors of the pair end on the same frame.
                    setState(1);
                    if (owner != null)
                    {
                        if (animation.frameIndex == 0)
                            animation.selectFrame(1);
                        else
                            animation.selectFrame(0);
                        owner.animation.selectFrame(animation.frameIndex);
                    }
                }
                break;

            // Waits for the attack to end, so each attack toggles the pair once.
            case 1:
                if (GameCanvas.player.state != 6)
                    setState(0);
                break;
        }
    }
}
