/*
 * Drives one player-side unit on the battle lane: a single object pre-builds the visuals for every
 * soldier type, and each appear() switches it to one type with that type's stats and spawn row.
 * Each frame, update() reloads stats and the formation slots, then hands off to UpdateHero,
 * UpdateGryphon or UpdateSoldier, each a state machine; ordinary soldiers copy most of the hero's
 * command state, while the gryphon swoops to grab and drop enemies. GetAttackTarget and
 * HoldTheLineForAttack share the slot fields filled by UpdatePositionDetails. setAttack and
 * eventCallFunc turn attacks into animations, projectiles and damage on the layer's enemies. Death
 * runs hurt, then disappear's timed effects, then hide, which resets the data and, for the hero,
 * starts a respawn countdown.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import com.fenbenia.AvatarOfWar.Define;
import com.fenbenia.AvatarOfWar.GameDataControl;
import com.fenbenia.AvatarOfWar.MainGameLayer;
import com.fenbenia.AvatarOfWar.MainGameLogic;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDESpriteFrame;
import com.fenbenia.framework.GeometryMethod;
import com.fenbenia.framework.MObjectInstance;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class SoldierLayer extends CharacterLayer {
    /**
     * Slots in _effectSprite. The constructor gives a sprite only to the fire, knight and faint
     * slots, so the other indexes stay null, which is why appear() null-checks each entry before
     * hiding it.
     */
    final static int SOLDIER_EFFECT_COUNT = 9;
    final static int SOLDIER_EFFECT_THUNDER = 0;
    final static int SOLDIER_EFFECT_FIRE = 1;
    final static int SOLDIER_EFFECT_ICE = 2;
    final static int SOLDIER_EFFECT_THUNDER_CAR = 3;
    final static int SOLDIER_EFFECT_THUNDER_KNIGHT = 4;
    final static int SOLDIER_EFFECT_THUNDER_GRIFFON = 5;
    final static int SOLDIER_EFFECT_SHIELD = 6;
    final static int SOLDIER_EFFECT_KNIGHT = 7;
    final static int SOLDIER_EFFECT_FAINT = 8;
    /**
     * The origin. UpdateSoldier compares the hero's x against it, so that test amounts to the
     * hero's x being above 0.
     */
    final static CGPoint HeroStandByPos = CGPoint.zero();
    /**
     * Farthest point the hero walks forward to: 140 units short of where the end line from
     * GetEndPoint crosses the hero's appear row.
     */
    final static CGPoint HeroMaxEndPos = CGPoint.ccp(GetEndPoint(Define.HERO_APPEAR_POS_Y).x - 140, Define.HERO_APPEAR_POS_Y);
    /**
     * Per-type boxes for _bb, indexed by the soldier type index; appear() picks the entry for the
     * new type.
     */
    final static cpBB[] bb = new cpBB[Define.TOTAL_SOLDIER_TYPE];
    /**
     * Animation names built per type in the static block. animNW is set whenever the unit moves,
     * animNS when it stands, and animNA when an attack is played.
     */
    final static String[] animNW = new String[Define.TOTAL_SOLDIER_TYPE];
    final static String[] animNS = new String[Define.TOTAL_SOLDIER_TYPE];
    final static String[] animNA = new String[Define.TOTAL_SOLDIER_TYPE];
    final static CGPoint CastleTop         = CGPoint.ccp(Define.PLAYER_CASTLE_TOP_X, Define.PLAYER_CASTLE_TOP_Y);
    final static CGPoint CastleBottom      = CGPoint.ccp(Define.PLAYER_CASTLE_BOTTOM_X, Define.PLAYER_CASTLE_BOTTOM_Y);
    final static CGPoint tmpAppearPointStart = CGPoint.ccp(Define.SOLDIER_TMP_START_POSX, Define.HERO_APPEAR_POS_Y);
    final static CGPoint tmpAppearPointEnd   = CGPoint.ccp(Define.SOLDIER_TMP_END_POSX, Define.HERO_APPEAR_POS_Y);
    /**
     * Where the castle edge through CastleTop and CastleBottom crosses the row at
     * HERO_APPEAR_POS_Y. HeroStartPos and the hero's STANDBY snap use its x.
     */
    final static CGPoint AppearPoint = GeometryMethod.GetIntersectWithTwoLine(
            CastleTop, CastleBottom, tmpAppearPointStart, tmpAppearPointEnd);
    static {
        // Index 7 gets a zero-size box; indexes 3 to 5 are wider than the rest, and 4 and 5 are
        // also taller.
        bb[0] = cpBB.cpBBNew(-10, 0, 10, 50);
        bb[1] = cpBB.cpBBNew(-15, 0, 15, 50);
        bb[2] = cpBB.cpBBNew(-10, 0, 10, 50);
        bb[3] = cpBB.cpBBNew(-40, 0, 40, 50);
        bb[4] = cpBB.cpBBNew(-40, 0, 40, 90);
        bb[5] = cpBB.cpBBNew(-40, 0, 40, 70);
        bb[6] = cpBB.cpBBNew(-10, 0, 10, 50);
        bb[7] = cpBB.cpBBNew(0, 0, 0, 0);

        // Each name is a two-letter prefix plus the type's character from Define.animChar,
        // formatted with %c.
        for (int i=0; i<Define.TOTAL_SOLDIER_TYPE; ++i) {
            animNW[i] = String.format("NW%c", Define.animChar[i]);
            animNS[i] = String.format("NS%c", Define.animChar[i]);
            animNA[i] = String.format("NA%c", Define.animChar[i]);
        }
    }
    /**
     * One animated instance per soldier type, created up front. appear() points _objectInstance at
     * the entry for the chosen type, and hide() makes it invisible again.
     */
    MObjectInstance[] _soldierInstance = new MObjectInstance[Define.TOTAL_SOLDIER_TYPE];
    /**
     * Death-effect instance for each type, added as a child of the matching soldier instance so it
     * moves with it.
     */
    MObjectInstance[] _explodeInstance = new MObjectInstance[Define.TOTAL_SOLDIER_TYPE];

    CDESprite[] _effectSprite = new CDESprite[SOLDIER_EFFECT_COUNT];

    /**
     * startPos records the spawn point given to appear(). standbyEndPos is the first stop after
     * spawning. maxEndPos is the farthest x the unit advances before it attacks the castle,
     * recomputed on every UpdatePositionDetails.
     */
    CGPoint startPos = CGPoint.zero();
    CGPoint standbyEndPos = CGPoint.zero();
    public CGPoint maxEndPos = CGPoint.zero();
    CGPoint DefaultMaxEndPos = CGPoint.zero();
    /**
     * Starts at the appear point's x. MOVE_BACKWARD and RETREAT send the hero back to the castle
     * once its x drops below this.
     */
    CGPoint HeroStartPos = CGPoint.ccp(AppearPoint.x, Define.HERO_APPEAR_POS_Y);
    /**
     * Y at which this unit was lifted by an enemy gryphon. The fall in update() stops at it, and a
     * value of 0 or less disables the fall.
     */
    CGPoint PosBeforeGryphonAttack = CGPoint.zero();
    CGPoint HeroPosition = CGPoint.zero();
    /**
     * SoldierLowestPosition is the formation slot on the base row (the hero's base x plus this
     * type's offset). SoldierInTeamPosition is that slot moved onto this unit's own row.
     * SoldierCurrentLowestPosition is this unit's own position mapped to the base row, for range
     * checks.
     */
    CGPoint SoldierLowestPosition = CGPoint.zero();
    CGPoint SoldierInTeamPosition = CGPoint.zero();
    CGPoint SoldierCurrentLowestPosition = CGPoint.zero();
    /**
     * Goal x for the assassin command, taken from the layer's double-tap point; cleared on appear
     * and on an assassin's death.
     */
    CGPoint AssassinPosition = CGPoint.zero();
    int Level = 1;
    /**
     * Fixed hero pace, set in appear(). Soldiers also use it to keep up with, or fall back
     * alongside, the hero.
     */
    float heroMoveSpeed;
    /**
     * HeroState and Hero are copied from the layer each time UpdatePositionDetails runs.
     */
    SoldierState HeroState;
    SoldierLayer Hero;
    public boolean HeroIsDead;
    boolean isStartAttacking;
    /**
     * Direction the unit is walking to reach its formation slot; both false means it is already
     * there or not repositioning.
     */
    boolean BackwardToHold;
    boolean ForwardToHold;
    float HeroLowestPosX;
    SoldierState preState = SoldierState.SOLDIER_HIDE;
    Define.SoldierType _type = null;
    /**
     * _typeIdx mirrors _type.getIndex() and indexes the per-type arrays; -1 with a null _type
     * means the unit is not in play.
     */
    int _typeIdx = -1;
    /**
     * Row-adjusted walking speed, set in appear().
     */
    float moveSpeed;
    boolean isWalking = false;
    boolean isStanding = false;
    public boolean isAttacking = false;
    /**
     * inTeam is set once the unit reaches its slot. inHold marks that HoldTheLineForAttack has
     * chosen a direction, and clearing it makes the next call choose again.
     */
    public boolean inTeam;
    public boolean inHold;
    boolean isFiring = false;
    boolean isFaint = false;
    /**
     * Makes eventCallFunc ask the layer for fire instead of a magic ball; only the mage HELLFIRE
     * branch sets it.
     */
    public boolean Hellfire;
    /**
     * Stays true until the hero first hides. After that, appear() keeps a respawning hero
     * invisible and gives it no flag action.
     */
    boolean HeroIsNewBorn = true;
    /**
     * Gryphon swoop phases: GryphonIsAttacking runs from the grab to the end of the climb, and
     * GryphonIsAttackingEnd from then until UpdateGryphon releases the carried unit. The next
     * three describe this unit being carried and dropped by an enemy gryphon.
     */
    boolean GryphonIsAttacking = false;
    boolean GryphonIsAttackingEnd = false;
    boolean IsAttackingByGryphon = false;
    boolean StartFallingFromSky = false;
    boolean HoldTheLineAfterFall = false;
    /**
     * Seconds left until the hero respawns; -1 means none is pending. hide() sets 15 for the hero,
     * and update() counts it down.
     */
    float HeroDeadCountdown = -1;
    /**
     * _attackInterval counts down to the next attack. _fireInterval and _hurtInterval time the
     * burn, and _faintInterval times the stun.
     */
    float _attackInterval = 0;
    float _fireInterval = 0;
    float _hurtInterval = 0;
    float _faintInterval = 0;
    int AttackingByEnemyID = -1;
    /**
     * -1 means no target, 999 means the enemy hero, and any other value is the enemy slot passed
     * to GetEnemy.
     */
    public int AttackTargetIndex = -1;
    float AttackDamage;
    public float AttackRange;
    float AttackSpeed;
    float EnemyGryphonAttackDamage;
    /**
     * Slot index given by the layer. Enemies store it in their AttackTargetIndex and
     * AttackingBySoldierID, and hurt() scans for it on death.
     */
    public int Index;
    CCNode _attachedNode;
    MainGameLayer _layer;
    /**
     * The gryphon wing animation and the hero's flag, command and respawn animations are built
     * once, on the first appear() that needs them, and then reused.
     */
    CCAction GryphonWingAction;
    CCAnimation GryphonWingAnimation;
    CCAction commandAction, flagAction;
    CCAnimation _commandAni, flagAnimation;
    CCAction bornLightAction;
    CCAnimation bornLightAnimation;

    float rate;
    /**
     * Last command shown by RunCommandFlagAnimation; null forces the next command to be shown.
     */
    Define.CommandType currentCommandAction;
    CDESprite _commandSprite;
    CCNode _commandNode;
    CDESprite _bornLightSprite;
    CDESprite _shadowSprite;

    /**
     * Builds every type's visuals once, so appear() only has to switch between them. hide() runs
     * before _shadowSprite exists, which is why hide() checks it for null.
     */
    public SoldierLayer(MainGameLayer layer) {
        _interval = 0;
        state = SoldierState.SOLDIER_HIDE;
        dir = -1;
        for (int i=0; i<Define.TOTAL_SOLDIER_TYPE; ++i) {
            // Names run S01, S02 and so on from type index 0. Each instance starts hidden at a
            // spread-out placeholder position, with the walk animation and this object's
            // eventCallFunc as its event callback.
            _soldierInstance[i] = MObjectInstance.initWithName(String.format("S%02d", i+1));
            layer.gameNode.addChild(_soldierInstance[i].getNode(), 10);
            _soldierInstance[i].getNode().setVisible(false);
            _soldierInstance[i].getNode().setPosition(CGPoint.ccp(240, i*20+160));
            _soldierInstance[i].setAnimation(animNW[i], true, true);
            _soldierInstance[i].setEventCallback(this, "eventCallFunc");
            _explodeInstance[i] = MObjectInstance.initWithName("Ex");
            _explodeInstance[i].setAnimation("ND", false, false);
            // Z order 50 keeps the death effect above the soldier's own parts.
            _soldierInstance[i].getNode().addChild(_explodeInstance[i].getNode(), 50);
        }
        // Holds the fire, knight and faint effect sprites; setPosition and update keep it at the
        // unit's position.
        _attachedNode = CCNode.node();
        layer.gameNode.addChild(_attachedNode, 30);

        _effectSprite[SOLDIER_EFFECT_FIRE] = CDESprite.sprite_2("fire_1");
        _attachedNode.addChild(_effectSprite[SOLDIER_EFFECT_FIRE], 21);

        _effectSprite[SOLDIER_EFFECT_KNIGHT] = CDESprite.sprite_2("sprint");
        _attachedNode.addChild(_effectSprite[SOLDIER_EFFECT_KNIGHT], 21);
        _effectSprite[SOLDIER_EFFECT_KNIGHT].setPosition(CGPoint.ccp(-45, 45));
        _effectSprite[SOLDIER_EFFECT_FAINT] = CDESprite.sprite_2("star_2");
        _attachedNode.addChild(_effectSprite[SOLDIER_EFFECT_FAINT], 21);
        _effectSprite[SOLDIER_EFFECT_FAINT].setPosition(CGPoint.ccp(0, 45));

        // Mirrored on x, so child offsets such as the knight sprite's (-45, 45) appear flipped on
        // screen.
        _attachedNode.setScaleX(-1);
        _bb = bb[0];
        _tbb = bb[0];
        _layer = layer;
        hide();
        flip();
        currentCommandAction = null;
        _shadowSprite = CDESprite.sprite_2("shadow");
        layer.gameNode.addChild(_shadowSprite, 5);
        _shadowSprite.setVisible(false);
    }

    /**
     * Registered as the event callback of every soldier instance, it fires projectiles for the
     * three ranged types. The guard matches the one in UpdateSoldier: having a target, being at
     * maxEndPos, or being under a focus, hellfire or attack-ground command lets the shot go. With
     * no target, AttackTargetIndex -1 is passed on. If none of these holds, the attack stops; for
     * warriors, knights and assassins the guard may pass, but no branch acts.
     */
    public void eventCallFunc() {
        if (AttackTargetIndex > -1 || _worldPos.x >= maxEndPos.x
                || _type == Define.SoldierType.SOLDIER_TYPE_ARCHER && state == SoldierState.SOLDIER_FOCUS
                || _type == Define.SoldierType.SOLDIER_TYPE_MAGE && state == SoldierState.SOLDIER_HELLFIRE
                || _type == Define.SoldierType.SOLDIER_TYPE_CATAPULT && state == SoldierState.SOLDIER_ATTACKGROUND)
        {
            if (_type == Define.SoldierType.SOLDIER_TYPE_ARCHER) {
                SoundMgr.sharedSoundMgr().playSound(Define.SE_Archer);
                _layer.ShowArrow(GetPosition(), AttackTargetIndex);
            }
            else if (_type == Define.SoldierType.SOLDIER_TYPE_CATAPULT) {
                SoundMgr.sharedSoundMgr().playSound(Define.SE_Throw);
                _layer.ShowStone(GetPosition(), AttackTargetIndex);
            }
            else if (_type == Define.SoldierType.SOLDIER_TYPE_MAGE) {
                // A mage under the HELLFIRE command (Hellfire true) asks the layer for fire
                // instead of a targeted ball.
                if (!Hellfire) {
                    SoundMgr.sharedSoundMgr().playSound(Define.SE_Magicball);
                    _layer.ShowBall(GetPosition(), AttackTargetIndex);
                }
                else {
                    _layer.ShowFire();
                }
            }
        }
        else {
            isAttacking = false;
        }
    }

    /**
     * Returns the unit to a blank state. The hero keeps its type and comes back standing, with all
     * parts shown at full opacity; every other type drops its type and becomes hidden. When the
     * last mage goes (layer count 0 or less) while hellfire is on, the layer's fire point list is
     * emptied.
     */
    void ResetData() {
        if (_type == Define.SoldierType.SOLDIER_TYPE_MAGE && _layer.GetSoldierCountByType(_type) <= 0) {
            if (Hellfire)
                _layer.EmptyFirePointList();
        }
        if (_type != Define.SoldierType.SOLDIER_TYPE_HERO) {
            _type = null;
            _typeIdx = -1;
            preState = SoldierState.SOLDIER_HIDE;
            state = SoldierState.SOLDIER_HIDE;
        } else {
            preState = SoldierState.SOLDIER_STAND;
            state = SoldierState.SOLDIER_STAND;
            _objectInstance.setPartVisible("H", true);
            _objectInstance.setPartVisible("BT", true);
            _objectInstance.setPartVisible("HL", true);
            _objectInstance.setPartVisible("HR1", true);
            _objectInstance.setPartVisible("HR2", true);
            _objectInstance.setWholeOpacity(255);
        }
        _interval = 0;
        dir = -1;
        inTeam = false;
        inHold = false;
        ForwardToHold = false;
        BackwardToHold = false;
        GryphonIsAttacking = false;
        GryphonIsAttackingEnd = false;
        IsAttackingByGryphon = false;
        StartFallingFromSky = false;
        HoldTheLineAfterFall = false;
        isWalking = false;
        isStanding = false;
        isAttacking = false;
        isFiring = false;
        isFaint = false;
        Hellfire = false;
        _attackInterval = 0;
        _fireInterval = 0;
        _hurtInterval = 0;
        _faintInterval = 0;
        AttackingByEnemyID = -1;
        AttackTargetIndex = -1;
    }

    /**
     * Crosses the line through the fixed points (1251,115) and (1341,40) with the horizontal line
     * at PointY, giving the lane's far end for that row. The local CastleTop and CastleBottom
     * shadow the static fields of the same name and hold different coordinates.
     */
    static CGPoint GetEndPoint(float PointY) {
        final CGPoint CastleTop = CGPoint.ccp(1251, 115);
        final CGPoint CastleBottom = CGPoint.ccp(1341, 40);
        CGPoint tmpEndPointStart = CGPoint.ccp(Define.SOLDIER_TMP_START_POSX, PointY);
        CGPoint tmpEndPointEnd = CGPoint.ccp(Define.SOLDIER_TMP_END_POSX, PointY);
        CGPoint EndPoint = GeometryMethod.GetIntersectWithTwoLine(
                CastleTop, CastleBottom, tmpEndPointStart, tmpEndPointEnd);
        return EndPoint;
    }

    /**
     * X offset that grows in proportion to the row's height above PLAYER_CASTLE_BOTTOM_Y. On that
     * row it is 0; one WALK_PATH_HEIGHT above it, the offset is the whole of CASTLE_DIFF_MID_POINT
     * minus (x - PLAYER_CASTLE_BOTTOM_X). appear() and UpdatePositionDetails add it to a base-row
     * x to place a slot on a higher row.
     */
    static float GetConvertedPositionX(CGPoint tempPosition) {
        float ReturnValue = (Define.CASTLE_DIFF_MID_POINT - (tempPosition.x - Define.PLAYER_CASTLE_BOTTOM_X)) *
                (tempPosition.y - Define.PLAYER_CASTLE_BOTTOM_Y) / Define.WALK_PATH_HEIGHT;
        return ReturnValue;
    }

    /**
     * Maps a point to an x on the row y = 40: x minus (CASTLE_DIFF_MID_POINT - (x -
     * PLAYER_CASTLE_BOTTOM_X)) times (y - 40) / (528 - y). At y = 40 the second factor is 0, so a
     * point already on that row keeps its x. At y = 528 the divisor is 0, and float division then
     * gives an infinite or NaN x.
     */
    static CGPoint GetRevertedPosition(CGPoint tempPosition) {
        float RevertedPosX_tmp1 = (Define.CASTLE_DIFF_MID_POINT - (tempPosition.x - Define.PLAYER_CASTLE_BOTTOM_X));
        float RevertedPosX_tmp2 = (528 - tempPosition.y);
        float RevertedPosX_tmp3 = (tempPosition.y - 40);
        float RevertedPosX = -(RevertedPosX_tmp1 / RevertedPosX_tmp2) * RevertedPosX_tmp3 + tempPosition.x;
        CGPoint ReturnValue = CGPoint.ccp(RevertedPosX, 40);
        return ReturnValue;
    }

    /**
     * Refreshes and returns the _worldPos field itself, not a copy, so a caller holding it sees
     * later moves.
     */
    public CGPoint GetPosition() {
        if (_objectInstance != null)
            _worldPos.set(_objectInstance.getNode().getPositionRef());
        else
            _worldPos.set(0, 0);
        return _worldPos;
    }

    public Define.SoldierType GetType() {
        return _type;
    }

    public float GetHP() {
        return _hp;
    }

    public SoldierState GetState() {
        return (SoldierState) state;
    }

    /**
     * Moves every piece that tracks the unit together: the effect node, the shadow 2 below, the
     * body, the command slogan and _worldPos. It then recomputes the slots and maxEndPos. Callers
     * pass shared points such as standbyEndPos; _worldPos.set copies the values, so later changes
     * to the caller's point do not move the unit.
     */
    void setPosition(CGPoint p) {
        updateBB();
        _attachedNode.setPosition(p);
        _shadowSprite.setPosition(CGPoint.ccp(p.x, p.y-2));
        _objectInstance.getNode().setPosition(p);
        if (_commandNode != null)
            _commandNode.setPosition(p);
        _worldPos.set(p);
        UpdatePositionDetails();
    }

    /**
     * Brings this object into play as the given type at pos. Actions left from the previous life
     * are stopped first, so a pending hide callback or gryphon swoop cannot fire on the new unit.
     * Stats come from GameDataControl at the current skill level, and the hero also builds its
     * command, flag and respawn-light animations once. The unit starts in STANDBY, heading for
     * standbyEndPos, except the hero, which starts in STAND.
     */
    public void appear(Define.SoldierType type, CGPoint pos, MainGameLayer layer, int index) {
        if (_type != null)
            _explodeInstance[_type.getIndex()].getNode().stopAllActions();
        if (_objectInstance != null)
            _objectInstance.getNode().stopAllActions();
        if (_commandNode != null)
            _commandNode.stopAllActions();
        if (_attachedNode != null)
            _attachedNode.stopAllActions();

        Index = index;
        // The hero always spawns on HERO_APPEAR_POS_Y, whatever pos says; other types use pos.y.
        float tempPosY = pos.y;
        if (type == Define.SoldierType.SOLDIER_TYPE_HERO)
            tempPosY = Define.HERO_APPEAR_POS_Y;
        // The standby stop trails the hero's lowest x by this type's offset, then shifts by
        // GetConvertedPositionX for the spawn row. The gryphon instead stops at
        // PLAYER_CASTLE_TOP_X on its own row.
        standbyEndPos.set(Define.SoldierLowestPosX[Define.SoldierType.SOLDIER_TYPE_HERO.getIndex()] +
                Define.SoldierDiffFromHero[type.getIndex()], tempPosY);
        float ConvertedDiffX = GetConvertedPositionX(standbyEndPos);
        standbyEndPos.set(standbyEndPos.x + ConvertedDiffX, tempPosY);

        DefaultMaxEndPos.set(GetEndPoint(tempPosY));
        if (type == Define.SoldierType.SOLDIER_TYPE_GRYPHON)
            standbyEndPos.set(Define.PLAYER_CASTLE_TOP_X, pos.y);
        startPos.set(pos);
        _type = type;
        _typeIdx = type.getIndex();
        _objectInstance = _soldierInstance[_typeIdx];
        _worldPos.set(_objectInstance.getNode().getPositionRef());
        _bb = bb[_typeIdx];
        _explodeInstance[_typeIdx].getNode().setVisible(false);
        _objectInstance.getNode().setRotation(0);
        if (_type == Define.SoldierType.SOLDIER_TYPE_HERO) {
            // A hero that has died before (not newborn) and still has a countdown of 0 or more is
            // placed but kept invisible; update() shows it once the countdown ends.
            if (HeroDeadCountdown >= 0 && !HeroIsNewBorn)
                _objectInstance.getNode().setVisible(false);
            else {
                _objectInstance.setPartVisible("H", true);
                _objectInstance.setPartVisible("BT", true);
                _objectInstance.setPartVisible("HL", true);
                _objectInstance.setPartVisible("HR1", true);
                _objectInstance.setPartVisible("HR2", true);
                _objectInstance.getNode().setVisible(true);
            }
        } else {
            _objectInstance.setPartVisible("H", true);
            _objectInstance.setPartVisible("BT", true);
            _objectInstance.setPartVisible("HL", true);
            _objectInstance.setPartVisible("HR1", true);
            _objectInstance.setPartVisible("HR2", true);
            _objectInstance.getNode().setVisible(true);
        }
        _objectInstance.setWholeOpacity(255);
        MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
        state = SoldierState.SOLDIER_STANDBY;
        inTeam = false;
        inHold = false;
        ForwardToHold = false;
        BackwardToHold = false;
        GryphonIsAttacking = false;
        GryphonIsAttackingEnd = false;
        IsAttackingByGryphon = false;
        StartFallingFromSky = false;
        HoldTheLineAfterFall = false;
        isFiring = false;
        isFaint = false;
        // The hero's level comes from the hero upgrade item; every other type uses its own skill
        // level.
        if (_type == Define.SoldierType.SOLDIER_TYPE_HERO) {
            Level = logic.GetSkillLevel(Define.UpgradeItem.UPGRADE_HERO);
        } else {
            Level = logic.GetSkillLevel(_type);
        }
        _hp = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_HP);
        _attackInterval = 0;
        _fireInterval = 0;
        _faintInterval = 0;
        AssassinPosition.set(0, 0);
        _attachedNode.setVisible(true);
        _shadowSprite.setVisible(true);
        for (int i=0; i<SOLDIER_EFFECT_COUNT; ++i) {
            if (_effectSprite[i] != null)
                _effectSprite[i].setVisible(false);
        }
        AttackSpeed = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_ATTACK_SPEED);
        moveSpeed = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_MOVE_SPEED);
        // Speed falls linearly with height above y = 40: moveSpeed becomes base × (1 − 0.15384614
        // × (y − 40) / 75). At y = 40 it stays at base; at y = 115 it is about 0.846 × base, so a
        // base of 30 becomes about 25.4.
        float FastestSpeed = moveSpeed*(75 - (pos.y-40))/75;
        float SlowestSpeed = 0.84615386f*moveSpeed*(pos.y-40)/75;
        moveSpeed = FastestSpeed + SlowestSpeed;
        // The hero ignores its row: heroMoveSpeed is always 17.2 + 10.830769 = 28.030769.
        FastestSpeed = 17.2f;
        SlowestSpeed = 10.830769f;
        heroMoveSpeed = FastestSpeed + SlowestSpeed;
        if (_type == Define.SoldierType.SOLDIER_TYPE_HERO) {
            // Frames are added in CommandType index order because RunCommandFlagAnimation picks
            // the frame by Type.getIndex(); reordering them would show the wrong slogan.
            if (_commandNode == null) {
                _commandNode = CCNode.node();
                _commandSprite = CDESprite.sprite();
	        	_commandAni = CCAnimation.animation("commandAni", 0.1f);
	    		_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_forward2"));
	    		_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_backward2"));
	    		_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_charge2"));
	    		_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_retreat2"));
	    		_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_hold2"));
	    		_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_focusfire2"));
	    		_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_hellfire2"));
	    		_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_attack2"));
	    		_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_assassin2"));
	    		
                _commandSprite.addAnimation(_commandAni);
                _commandNode.addChild(_commandSprite, 1);
                layer.gameNode.addChild(_commandNode, 500);
                // Shown for about 4 seconds: it scales to 1 over 1 s, bobs up and down by 5 twice
                // over 2 s, then shrinks to half while fading out over 1 s, and hides. The same
                // action object is rerun for each new command.
                commandAction = CCSequence.actions(CCShow.action_2(),
                        CCScaleTo.action(1,1),
                        CCMoveBy.action_3(0.5f, CGPoint.ccp(0,5)),
                        CCMoveBy.action_3(0.5f, CGPoint.ccp(0,-5)),
                        CCMoveBy.action_3(0.5f, CGPoint.ccp(0,5)),
                        CCMoveBy.action_3(0.5f, CGPoint.ccp(0,-5)),
                        CCSpawn.actions(CCScaleTo.action(1,0.5f), CCFadeOut.action_3(1)),
                        CCHide.action_2());
            }
            _commandNode.setRotation(0);
            _commandNode.setVisible(true);
        	
            // Three frames at 0.2 s each, played once by update() when the respawn countdown ends.
            if (_bornLightSprite == null) {
            	_bornLightSprite = CDESprite.sprite();

    			bornLightAnimation = CCAnimation.animation("BORNLIGHT", 0.2f);
    			bornLightAnimation.addFrame(CDESpriteFrame.spriteFrame("resurrect_1a"));
    			bornLightAnimation.addFrame(CDESpriteFrame.spriteFrame("resurrect_2a"));
    			bornLightAnimation.addFrame(CDESpriteFrame.spriteFrame("resurrect_3a"));
    			layer.gameNode.addChild(_bornLightSprite, 4);
    			_bornLightSprite.setVisible(false);
            	   bornLightAction = CCSequence.actions(CCShow.action_2(),
        		            CCAnimate.action(bornLightAnimation),
        		            CCHide.action_2());
            }
            // Looping flag animation; each use gets a copy, so parts never share one running
            // action.
            if (flagAction == null) {
            		flagAnimation = CCAnimation.animation("FLAG", 0.1f);
            		flagAnimation.addFrame(CDESpriteFrame.spriteFrame("VHR1a"));
            		flagAnimation.addFrame(CDESpriteFrame.spriteFrame("VHR1b"));
            		flagAnimation.addFrame(CDESpriteFrame.spriteFrame("VHR1c"));
            		flagAnimation.addFrame(CDESpriteFrame.spriteFrame("VHR1d"));
            		flagAction = CCRepeatForever.action(CCAnimate.action(flagAnimation));
            }
        }
        // Placing the unit runs UpdatePositionDetails, which sets maxEndPos from the AttackRange
        // left by the last update, since appear() does not load AttackRange.
        setPosition(pos);
        FlipCharacter();
        setAnimation(animNS[_typeIdx], true, true);
        
        if (_type == Define.SoldierType.SOLDIER_TYPE_KNIGHT) {
            _effectSprite[SOLDIER_EFFECT_KNIGHT].setVisible(false);
        }
        if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON) {
            if (GryphonWingAction == null) {
                GryphonWingAnimation = CCAnimation.animation("WING", 0.1f);
                GryphonWingAnimation.addFrame(CDESpriteFrame.spriteFrame("GW1"));
                GryphonWingAnimation.addFrame(CDESpriteFrame.spriteFrame("GW2"));
                GryphonWingAction = CCRepeatForever.action(CCAnimate.action(GryphonWingAnimation));
            }
            // Draw order falls as y rises. A soldier at y = 100 gets 220 and its effect node 221;
            // a gryphon at that y is lifted by 100 to 320 and 321, and the hero is fixed at 248
            // and 249.
            _layer.gameNode.reorderChild(_objectInstance.getNode(), (int) (320.0f - pos.y + 100));
            _layer.gameNode.reorderChild(_attachedNode, (int) (320.0f - pos.y + 1 + 100));
            _objectInstance.setPartAction("BT", GryphonWingAction.copy());
        } else if (_type == Define.SoldierType.SOLDIER_TYPE_HERO) {
            _layer.gameNode.reorderChild(_objectInstance.getNode(), 248);
            _layer.gameNode.reorderChild(_attachedNode, 249);
            // Overrides the STANDBY set above, so the hero waits standing until a command changes
            // its state.
            state = SoldierState.SOLDIER_STAND;
            
            if (HeroIsNewBorn) {
            	// Only a newborn hero gets the flag action; a respawning hero also has its shadow
            	// hidden.
            	_objectInstance.setPartAction("HR1", flagAction.copy());
            } else {
            	_shadowSprite.setVisible(false);
            }
            _bornLightSprite.setPosition(pos);
        }
        else {
            _layer.gameNode.reorderChild(_objectInstance.getNode(), (int) (320.0f - pos.y));
            _layer.gameNode.reorderChild(_attachedNode, (int) (320.0f - pos.y + 1));
        }
    }

    /**
     * Starts the death effect and schedules hide() on the body node: after 1 s for assassins and
     * gryphons, 1.5 s for catapults, 2 s for knights and 3 s for the rest, which also tip over to
     * 90 degrees. Until then the state is DISAPPEAR, so the update methods advance the explode
     * instance instead of moving the unit.
     */
    void disappear() {
        // Assassins die silently; gryphons and catapults have their own sounds, and every other
        // type plays the blood sound.
        if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON) {
            SoundMgr.sharedSoundMgr().playSound(Define.SE_GryphonDie);
        } else if (_type == Define.SoldierType.SOLDIER_TYPE_CATAPULT) {
            SoundMgr.sharedSoundMgr().playSound(Define.SE_Crack);
        } else if (_type != Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
            SoundMgr.sharedSoundMgr().playSound(Define.SE_Blood);
        }
        state = SoldierState.SOLDIER_DISAPPEAR;
        if (_commandSprite != null) {
            _commandSprite.stopAllActions();
            _commandSprite.setVisible(false);
        }
        isFiring =false;
        _effectSprite[SOLDIER_EFFECT_FIRE].stopAllActions();
        _effectSprite[SOLDIER_EFFECT_FIRE].setVisible(false);
        isFaint = false;
        _effectSprite[SOLDIER_EFFECT_FAINT].stopAllActions();
        _effectSprite[SOLDIER_EFFECT_FAINT].setVisible(false);
        if (_type == Define.SoldierType.SOLDIER_TYPE_KNIGHT) {
            _effectSprite[SOLDIER_EFFECT_KNIGHT].setVisible(false);
        }
        if (_type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
            // Each listed part fades in over 0.01 s, holds for 0.29 s and fades out over 0.7 s, so
            // the assassin is gone by the time hide() runs at 1 s.
            CCAction action = CCSequence.actions(CCFadeIn.action_3(0.01f), CCDelayTime.action_3(0.29f), CCFadeOut.action_3(0.7f));
            _objectInstance.setPartAction("H", action.copy());
            _objectInstance.setPartAction("BT", action.copy());
            _objectInstance.setPartAction("BL", action.copy());
            _objectInstance.setPartAction("HL", action.copy());
            _objectInstance.setPartAction("HR2", action.copy());
            _objectInstance.setPartAction("LL", action.copy());
            _objectInstance.setPartAction("LR", action.copy());
            _objectInstance.getNode().runAction(
                    CCSequence.actions(
                            CCDelayTime.action_3(1.0f),
                            CCCallFunc.action(this, "hide")
                    )
            );
        }
		else if (_type == Define.SoldierType.SOLDIER_TYPE_CATAPULT) {
	  		  _objectInstance.setAnimation("NDC", false, true);
         	  _objectInstance.getNode().runAction(
                    CCSequence.actions(
                            CCDelayTime.action_3(1.5f),
                            CCCallFunc.action(this, "hide")));
		}
        else if (_type == Define.SoldierType.SOLDIER_TYPE_KNIGHT) {
            _objectInstance.setPartVisible("H", false);
            _objectInstance.setPartVisible("HL", false);
            _objectInstance.setPartVisible("HR1", false);
            _objectInstance.setPartVisible("HR2", false);
            _explodeInstance[_typeIdx].getNode().setVisible(true);
            _explodeInstance[_typeIdx].getNode().setPosition(CGPoint.ccp(0, 20));
            _explodeInstance[_typeIdx].setAnimation("ND", false, false);

            CCAction action = CCSequence.actions(
                    CCFadeIn.action_3(0.01f),
                    CCDelayTime.action_3(0.3f),
                    CCFadeOut.action_3(0.3f)
            );
            // Part opacities are set back to full on each death, since the fade-out from an
            // earlier death leaves them at 0.
            _explodeInstance[_typeIdx].setPartOpacity("E2", 255);
            _explodeInstance[_typeIdx].setPartOpacity("E3a", 255);
            _explodeInstance[_typeIdx].setPartOpacity("E4", 255);
            _explodeInstance[_typeIdx].setPartOpacity("E5", 255);

            _explodeInstance[_typeIdx].setPartAction("E1", action.copy());
            _explodeInstance[_typeIdx].setPartAction("E1", CCScaleTo.action(0.3f, 2));
            _explodeInstance[_typeIdx].setPartAction("E3a", action.copy());
            _explodeInstance[_typeIdx].setPartAction("E4", action.copy());
            _explodeInstance[_typeIdx].setPartAction("E5", action.copy());

            // Two 1 s delays give 2 s before hide().
            _objectInstance.getNode().runAction(CCSequence.actions(CCDelayTime.action_3(1), CCDelayTime.action_3(1), CCCallFunc.action(this, "hide")));
        }else if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON) {
            _explodeInstance[_typeIdx].getNode().setVisible(true);
            _explodeInstance[_typeIdx].getNode().setPosition(CGPoint.ccp(0, 20));
            _explodeInstance[_typeIdx].setAnimation("ND", false, false);

            CCAction action = CCSequence.actions(
                    CCFadeIn.action_3(0.01f),
                    CCDelayTime.action_3(0.3f),
                    CCFadeOut.action_3(0.3f)
            );
            // Only E1 is animated for the gryphon; the other explode parts are set to opacity 0 so
            // they do not show.
            _explodeInstance[_typeIdx].setPartOpacity("E2", 0);
            _explodeInstance[_typeIdx].setPartOpacity("E3a", 0);
            _explodeInstance[_typeIdx].setPartOpacity("E4", 0);
            _explodeInstance[_typeIdx].setPartOpacity("E5", 0);

            _explodeInstance[_typeIdx].setPartAction("E1", action.copy());
            _explodeInstance[_typeIdx].setPartAction("E1", CCScaleTo.action(0.3f, 2));

            _objectInstance.getNode().runAction(CCSequence.actions(CCDelayTime.action_3(1), CCCallFunc.action(this, "hide")));
        } else {
            _objectInstance.setPartVisible("H", false);
            _objectInstance.setPartVisible("BT", false);
            _objectInstance.setPartVisible("HL", false);
            _objectInstance.setPartVisible("HR1", false);
            _objectInstance.setPartVisible("HR2", false);

            _explodeInstance[_typeIdx].getNode().setVisible(true);
            _explodeInstance[_typeIdx].getNode().setPosition(CGPoint.ccp(0, 0));
            _explodeInstance[_typeIdx].setAnimation("ND", false, false);

            CCAction action = CCSequence.actions(
                    CCFadeIn.action_3(0.01f),
                    CCDelayTime.action_3(0.3f),
                    CCFadeOut.action_3(0.3f)
            );
            _objectInstance.setPartOpacity("E2", 255);
            _objectInstance.setPartOpacity("E3a", 255);
            _objectInstance.setPartOpacity("E4", 255);
            _objectInstance.setPartOpacity("E5", 255);

            _explodeInstance[_typeIdx].setPartAction("E1", action.copy());
            _explodeInstance[_typeIdx].setPartAction("E1", CCScaleTo.action(0.3f, 2));
            _explodeInstance[_typeIdx].setPartAction("E3a", action.copy());
            _explodeInstance[_typeIdx].setPartAction("E4", action.copy());
            _explodeInstance[_typeIdx].setPartAction("E5", action.copy());

            // Waits 1 s, rotates the body to 90 degrees over 1 s, waits 1 s more, then hides.
            _objectInstance.getNode().runAction(CCSequence.actions(CCDelayTime.action_3(1.0f),
            		CCRotateTo.action(1, 90),
            		CCDelayTime.action_3(1.0f),
            		CCCallFunc.action(this, "hide")
                    )
            );
        }
    }

    /**
     * Runs from the death actions via CCCallFunc and from the constructor. It clears the visuals,
     * puts E1 back to scale 1 after the death effect's scale to 2, and resets data. For the hero,
     * ResetData keeps the type and leaves the state at STAND, so the last block runs: a 15 s
     * respawn countdown starts, the layer shows it, and the layer is asked to create the hero.
     */
    public void hide() {
        if (_objectInstance != null) {
            _objectInstance.getNode().stopAllActions();
            _objectInstance.getNode().setVisible(false);
        }

        _attachedNode.setVisible(false);
        if (_shadowSprite != null) {
            _shadowSprite.setVisible(false);
        }
        for (int i=0; i<Define.TOTAL_SOLDIER_TYPE; ++i) {
            _explodeInstance[i].getNode().stopAllActions();
            _explodeInstance[i].setPartScale("E1", 1);
            _explodeInstance[i].getNode().setVisible(false);
        }
        state = SoldierState.SOLDIER_HIDE;
        ResetData();

        if (_type == Define.SoldierType.SOLDIER_TYPE_HERO) {
            HeroIsNewBorn = false;
            HeroDeadCountdown = 15;
            _layer.UpdateHeroRebornMsg(Math.round(HeroDeadCountdown), true);
            _layer.CreateHero();
        }
    }

    /**
     * Subtracts Damage and returns the HP left; a hero standing exactly on HERO_CASTLE_POINT_Y
     * takes no damage. At 0 or below, it plays the death, frees the enemy this unit targeted (999
     * means the enemy hero), clears every enemy targeting this Index, and tells the layer that a
     * soldier or the hero died.
     */
    public float hurt(float Damage) {
        final float _hurt = Damage;
        if (_type == Define.SoldierType.SOLDIER_TYPE_HERO) {
            if (_worldPos.y != Define.HERO_CASTLE_POINT_Y)
                _hp -= _hurt;
        } else {
            _hp -= _hurt;
        }
        if (_hp <= 0) {
            if (_type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN)
                AssassinPosition.set(0, 0);
            setAnimation(animNW[_typeIdx], true, true);
            // Node actions are stopped before disappear(), so a gryphon swoop in progress cannot
            // keep moving the body or call back into the attack code.
            _objectInstance.getNode().stopAllActions();
            disappear();
            EnemyLayer Enemy1 = null, Enemys = null;
            if (AttackTargetIndex == 999) {
                Enemy1 = _layer.GetEnemyHero();
                Enemy1.isAttacking = false;
                Enemy1.AttackingBySoldierID = -1;
            }
            else if (AttackTargetIndex != -1) {
                Enemy1 = _layer.GetEnemy(AttackTargetIndex);
                Enemy1.isAttacking = false;
                Enemy1.AttackingBySoldierID = -1;
            }
            // Enemies are scanned over MAX_SOLDIER_COUNT slots, matching their AttackTargetIndex
            // against this unit's Index.
            for (int i = 0; i < Define.MAX_SOLDIER_COUNT; ++i) {
                Enemys = _layer.GetEnemy(i);
                if (Enemys.AttackTargetIndex == this.Index) {
                    Enemys.AttackTargetIndex = -1;
                    Enemys.isAttacking = false;
                }
            }
            if (_type != Define.SoldierType.SOLDIER_TYPE_HERO) {
                // A dying gryphon drops whatever it carries. If the carried unit is still above
                // its pre-grab y, and that y was recorded (above 0), it is set to fall with this
                // gryphon's AttackDamage; otherwise its gryphon damage is set to 0.
                if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON)
                {
                    MainGameLogic.sharedMainGameLogic().HaveGryphon = false;
                    GryphonAttackEnd();
                    if (AttackTargetIndex != -1) {
                        if (Enemy1.GetPosition().y > Enemy1.PosBeforeGryphonAttack.y && Enemy1.PosBeforeGryphonAttack.y > 0) {
                            Enemy1.PlayerGryphonAttackDamage = AttackDamage;
                            Enemy1.StartFallingFromSky = true;
                        }
                        else
                            Enemy1.PlayerGryphonAttackDamage = 0;
                        Enemy1.IsAttackingByGryphon = false;
                    }
                    AttackTargetIndex = -1;
                    GryphonIsAttackingEnd = false;
                    _layer.GryphonTargetPosition.set(0, 0);
                }
                _layer.SoldierDead();
            } else {
                HeroIsDead = true;
                _layer.HeroDead();
            }
        }
        return _hp;
    }

    @SuppressWarnings("unused")
    void setAttack() {
        // Chooses what an attack tick looks like. With no target, short of maxEndPos and no
        // pending gryphon click order, ranged units under a focus, hellfire or attack-ground
        // command play their attack animation, and idle units stand. A gryphon with a click order
        // or a target starts a swoop, or plays a plain attack against an enemy gryphon. Otherwise
        // the unit faces forward and plays its attack animation.
        if (AttackTargetIndex == -1 &&
                _worldPos.x < maxEndPos.x &&
                (_type != Define.SoldierType.SOLDIER_TYPE_GRYPHON || !_layer.isClickOnGryphonEnd)) {
            if (isAttacking && AttackTargetIndex == -1 &&
                    (state == SoldierState.SOLDIER_FOCUS ||
                            state == SoldierState.SOLDIER_HELLFIRE ||
                            state == SoldierState.SOLDIER_ATTACKGROUND)) {
                FlipCharacter();
                setAnimation(animNS[_typeIdx], false, true);
                setAnimation(animNA[_typeIdx], false, true);
            } else if (!isStanding && !isWalking)
                setAnimation(animNS[_typeIdx], true, true);
        } else if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON &&
                (_layer.isClickOnGryphonEnd || AttackTargetIndex != -1)) {
            // AttackType 0 means swoop and grab; 1 means stay put and attack, used when the target
            // is itself a gryphon.
            int AttackType = 0;
            CGPoint TargetPosition = null;
            if (_layer.isClickOnGryphonEnd) {
                TargetPosition = _layer.GryphonTargetPosition;
            } else {
                if (AttackTargetIndex != -1) {
                    EnemyLayer TargetEnemy;
                    if (AttackTargetIndex == 999)
                        TargetEnemy = _layer.GetEnemyHero();
                    else
                        TargetEnemy = _layer.GetEnemy(AttackTargetIndex);
                    TargetPosition = TargetEnemy.EnemyCurrentLowestPosition;
                    // A target behind the gryphon, or an enemy hero sitting at its castle point,
                    // is dropped; the early return also skips clearing isStanding and isWalking.
                    if (TargetPosition.x < _worldPos.x ||
                            (TargetPosition.y == Define.ENEMY_HERO_CASTLE_POINT_Y && AttackTargetIndex == 999)) {
                        AttackTargetIndex = -1;
                        return;
                    }
                    if (TargetEnemy.GetType() == Define.SoldierType.SOLDIER_TYPE_GRYPHON)
                        AttackType = 1;
                }
                else if (_worldPos.x >= maxEndPos.x) {
                    AttackType = 1;
                    AttackTargetIndex = -1;
                }
            }
            // A swoop starts only if none is running. FlyUpPos is 100 past the target in the
            // direction of travel, clamped to maxEndPos ahead or standbyEndPos behind when that
            // leaves less than 100.
            if (AttackType == 0 && !GryphonIsAttacking) {
                CGPoint FlyUpPos;
                float Rotation;
                if (TargetPosition.x > _worldPos.x) {
                    FlyUpPos = CGPoint.ccp(TargetPosition.x + 100, _worldPos.y);
                    if (maxEndPos.x - TargetPosition.x < 100) {
                        FlyUpPos.set(maxEndPos);
                    }
                    Rotation = 45;
                    float targetX = TargetPosition.x;
                    float soldierX = _worldPos.x;
                    FlipCharacter();
                } else {
                    FlyUpPos = CGPoint.ccp(TargetPosition.x - 100, _worldPos.y);
                    if (TargetPosition.x - standbyEndPos.x < 100) {
                        FlyUpPos.set(standbyEndPos);
                    }
                    Rotation = -45;
                    float soldierX = _worldPos.x;
                    float targetX = TargetPosition.x;
                    UnFlipCharacter();
                }
                _objectInstance.getNode().stopAllActions();
                // Tilts by Rotation, dives to 10 left of the target in 0.5 s, grabs after 0.1 s,
                // tilts by −2×Rotation, climbs to FlyUpPos in 0.5 s, ends the attack and levels
                // out. For 45 degrees the turns are +45, −90 and +45, back to 0; the whole swoop
                // takes 1.4 s.
                CCAction GryphonAttackAction = CCSequence.actions(
                        CCRotateBy.action(0.1f, Rotation),
                        CCMoveTo.action(0.5f, CGPoint.ccp(TargetPosition.x - 10, TargetPosition.y)),
                        CCDelayTime.action_3(0.1f),
                        CCCallFunc.action(this, "GryphonAttackGetTarget"),
                        CCRotateBy.action(0.1f, -(2 * Rotation)),
                        CCMoveTo.action(0.5f, FlyUpPos),
                        CCCallFunc.action(this, "GryphonAttackEnd"),
                        CCRotateBy.action(0.1f, Rotation)
                );
                _objectInstance.getNode().runAction(GryphonAttackAction);
            } else if (AttackType == 1) {
                setAnimation(animNS[_typeIdx], false, true);
                setAnimation(animNA[_typeIdx], false, true);
            }
        } else {
            FlipCharacter();
            setAnimation(animNS[_typeIdx], false, true);
            setAnimation(animNA[_typeIdx], false, true);
        }
        isStanding = false;
        isWalking = false;
    }

    @SuppressWarnings("unused")
    public void GryphonAttackGetTarget() {
        CGPoint GryphonPosition = _objectInstance.getNode().getPosition();
        setPosition(GryphonPosition);
        GryphonIsAttacking = true;
        GryphonIsAttackingEnd = false;
        if (_layer.isClickOnGryphonEnd) {
            EnemyLayer EnemyTarget = _layer.GetEnemyHero();
            if (EnemyTarget.GetHP() > 0) {
                CGPoint EnemyPos = EnemyTarget.GetPosition();
                if (EnemyPos.x - GryphonPosition.x >= -50 && EnemyPos.x - GryphonPosition.x <= 50 &&
                        !EnemyTarget.IsAttackingByGryphon) {
                    EnemyTarget.PosBeforeGryphonAttack.set(EnemyPos);
                    EnemyTarget.IsAttackingByGryphon = true;
                    AttackTargetIndex = 999;
                    state = SoldierState.SOLDIER_STANDBY;
                }
            }
            // Reached when the hero was not taken; the first matching enemy index wins, not the
            // nearest.
            if (AttackTargetIndex == -1) {
                for (int i = 0; i < Define.MAX_SOLDIER_COUNT; i++) {
                    EnemyTarget = _layer.GetEnemy(i);
                    if (EnemyTarget.GetType() != null
                            && EnemyTarget.GetType() != Define.SoldierType.SOLDIER_TYPE_GRYPHON
                            && EnemyTarget.GetHP() > 0) {
                        CGPoint EnemyPos = EnemyTarget.GetPosition();
                        if (EnemyPos.x - GryphonPosition.x >= -50 && EnemyPos.x - GryphonPosition.x <= 50 &&
                                !EnemyTarget.IsAttackingByGryphon) {
                            EnemyTarget.PosBeforeGryphonAttack.set(EnemyPos);
                            EnemyTarget.IsAttackingByGryphon = true;
                            AttackTargetIndex = i;
                            state = SoldierState.SOLDIER_STANDBY;
                            break;
                        }
                    }
                }
            }
            _layer.isClickOnGryphonEnd = false;
        } else {
            EnemyLayer EnemyTarget = null;
            if (AttackTargetIndex == 999) {
                EnemyTarget = _layer.GetEnemyHero();
            } else {
                EnemyTarget = _layer.GetEnemy(AttackTargetIndex);
            }
            if (EnemyTarget.GetType() != null
                    && EnemyTarget.GetType() != Define.SoldierType.SOLDIER_TYPE_GRYPHON
                    && EnemyTarget.GetHP() > 0) {
                EnemyTarget.IsAttackingByGryphon = true;
                EnemyTarget.PosBeforeGryphonAttack.set(EnemyTarget.GetPosition());
            }
        }
    }

    @SuppressWarnings("unused")
    public void GryphonAttackEnd() {
        setPosition(_objectInstance.getNode().getPosition());
        GryphonIsAttackingEnd = true;
        GryphonIsAttacking = false;
        isAttacking = false;
        isStanding = false;
        isWalking = false;
    }

    @Override
    public void animationEnd() {

    }

    /**
     * Per-frame entry from the layer; it does nothing while the game is not processing or while HP
     * is 0 or less. Level and the power, speed and range stats are reloaded every frame, so
     * mid-battle upgrades apply at once. They load before UpdatePositionDetails because maxEndPos
     * uses AttackRange.
     */
    public void update(float dt, MainGameLayer layer) {
        if (!MainGameLogic.sharedMainGameLogic().isGameProcessing) return;
        _attachedNode.setPosition(_worldPos);
        if (_hp > 0) {
            MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
            Level = logic.GetSkillLevel(_type);
            AttackDamage = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_POWER);
            AttackSpeed = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_ATTACK_SPEED);
            AttackRange = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_ATTACK_RANGE);
            UpdatePositionDetails();
            // Respawn countdown: while it runs, the hero stays HIDE and the layer shows the
            // rounded seconds (14.984 shows 15). Once it drops below 0, the hero stands, the
            // layer's message is updated with false, and the respawn light plays.
            if (HeroDeadCountdown > 0 && HeroIsDead && _type == Define.SoldierType.SOLDIER_TYPE_HERO) {
                HeroDeadCountdown -= dt;
                if (HeroDeadCountdown < 0) {
                    state = SoldierState.SOLDIER_STAND;
                    HeroDeadCountdown = -1;
                    _bornLightSprite.setVisible(true);
                    _layer.UpdateHeroRebornMsg(Math.round(HeroDeadCountdown), false);
                    _bornLightSprite.runAction(bornLightAction);
                } else {
                    _layer.UpdateHeroRebornMsg(Math.round(HeroDeadCountdown), true);
                    state = SoldierState.SOLDIER_HIDE;
                }
            }
            // After an enemy gryphon drops this unit, it falls 10 per frame (not scaled by dt),
            // clamped at the pre-grab y. From 115 to 80 it passes 105, 95 and 85, then 80. The
            // next frame deals three times the stored enemy gryphon damage and switches to holding
            // the line; no other per-type update runs while falling.
            if (StartFallingFromSky) {
                UpdatePositionDetails();
                if (_worldPos.y > PosBeforeGryphonAttack.y && PosBeforeGryphonAttack.y > 0) {
                    setPosition(CGPoint.ccp(_worldPos.x, _worldPos.y - 10));
                    if (_worldPos.y < PosBeforeGryphonAttack.y) {
                        setPosition(CGPoint.ccp(_worldPos.x, PosBeforeGryphonAttack.y));
                    }
                } else {
                    hurt(EnemyGryphonAttackDamage * 3);
                    PosBeforeGryphonAttack.set(0, 0);
                    StartFallingFromSky = false;
                    HoldTheLineAfterFall = true;
                }
            }
            else if (_type == Define.SoldierType.SOLDIER_TYPE_HERO) {
                // The hero becomes visible and active again only once the countdown is at -1.
                if (HeroDeadCountdown < 0) {
                    HeroIsDead = false;
                    _objectInstance.getNode().setVisible(true);
                    UpdateHero(dt, layer);
                }
            }
            else if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON) {
                UpdateGryphon(dt, layer);
            }
            else {
                UpdateSoldier(dt, layer);
            }
        }
    }

    /**
     * Recomputes formation and reach from the hero's current place. A hero on HERO_CASTLE_POINT_Y
     * counts as being at the table's lowest x; otherwise its position is mapped to the base row.
     * The slot is the hero's x plus this type's offset, moved onto this unit's row.
     */
    void UpdatePositionDetails() {
        Hero = _layer.GetHero();
        HeroState = _layer.GetHeroState();
        HeroPosition.set(_layer.GetHeroPosition());

        if (HeroPosition.y == Define.HERO_CASTLE_POINT_Y)
            HeroLowestPosX = Define.SoldierLowestPosX[Define.SoldierType.SOLDIER_TYPE_HERO.getIndex()];
        else
            HeroLowestPosX = GetRevertedPosition(HeroPosition).x;

        SoldierLowestPosition.set(HeroLowestPosX +
                Define.SoldierDiffFromHero[_typeIdx], _worldPos.y);
        float SoldierInTeamConvertedDiffX = GetConvertedPositionX(SoldierLowestPosition);
        SoldierInTeamPosition.set(SoldierLowestPosition.x +
                SoldierInTeamConvertedDiffX, _worldPos.y);
        // GetAttackTarget measures range from SoldierCurrentLowestPosition: the gryphon uses its
        // real position, others their base-row mapping. The gryphon may fly to ENEMY_CASTLE_TOP_X,
        // the assassin to the lane end, and the rest stop AttackRange short of it; an end of 1200
        // with range 150 gives 1050.
        if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON) {
            SoldierCurrentLowestPosition.set(_worldPos);
            maxEndPos.set(Define.ENEMY_CASTLE_TOP_X, _worldPos.y);
        } else if (_type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
            SoldierCurrentLowestPosition.set(GetRevertedPosition(_worldPos));
            maxEndPos.set(DefaultMaxEndPos.x, _worldPos.y);
        } else {
            SoldierCurrentLowestPosition.set(GetRevertedPosition(_worldPos));
            maxEndPos.set(DefaultMaxEndPos.x - AttackRange, _worldPos.y);
        }
    }

    /**
     * Hero state machine, run each frame once the countdown is over. Each command state calls
     * RunCommandFlagAnimation, which only shows the slogan when the command changes, so calling it
     * every frame costs nothing extra. Movement uses heroMoveSpeed and clamps at the goal x so the
     * hero never overshoots.
     */
    void UpdateHero(float dt, MainGameLayer layer) {
        MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
        Level = logic.GetSkillLevel(Define.UpgradeItem.UPGRADE_HERO);
        boolean isSoldierAttacking = layer.GetIsSoldierAttacking();
        if (_worldPos.y == Define.HERO_CASTLE_POINT_Y && _objectInstance.getNode().getVisible()) {
            _shadowSprite.setVisible(true);
            setAnimation(animNS[_typeIdx], true, true);
        }
        else
            _shadowSprite.setVisible(false);
        _shadowSprite.setVisible(true);
        // Away from the castle point, a hero that is standing, standing by or advancing looks for
        // a target and switches to standing if one is in range.
        if (_worldPos.y < Define.HERO_CASTLE_POINT_Y)
        {
            if (state == SoldierState.SOLDIER_STAND ||
                    state == SoldierState.SOLDIER_MOVE_FORWARD ||
                    state == SoldierState.SOLDIER_STANDBY)
            {
                GetAttackTarget(layer);
                if (AttackTargetIndex > -1) {
                    setAnimation(animNS[_typeIdx], true, true);
                }
            }
        }
        if (state == SoldierState.SOLDIER_HIDE) {
            isAttacking = false;
            isWalking = false;
            isStanding = false;
            FlipCharacter();
        }
        else if (state == SoldierState.SOLDIER_STAND) {
            isAttacking = false;
            isWalking = false;
            FlipCharacter();
            setAnimation(animNS[_typeIdx], true, true);
            isStanding = true;
        }
        else if (state == SoldierState.SOLDIER_STANDBY) {
            isAttacking = false;
            isStanding = false;
            FlipCharacter();
            RunCommandFlagAnimation(Define.CommandType.COMMAND_FORWARD);
            if (_worldPos.y > Define.HERO_APPEAR_POS_Y) {
                setPosition(CGPoint.ccp(AppearPoint.x, Define.HERO_APPEAR_POS_Y));
            }
            GetAttackTarget(layer);
            if (_worldPos.x < standbyEndPos.x) {
                setAnimation(animNW[_typeIdx], true, true);
                isWalking = true;
                isStanding = false;
                setPosition(CGPoint.ccp(_worldPos.x + heroMoveSpeed * dt, _worldPos.y));
                if (_worldPos.x > standbyEndPos.x)
                    setPosition(standbyEndPos);
            } else if (isSoldierAttacking && AttackTargetIndex == -1) {
                setAnimation(animNS[_typeIdx], true, true);
                isStanding = true;
                isWalking = false;
            } else
                state = SoldierState.SOLDIER_MOVE_FORWARD;
        }
        else if (state == SoldierState.SOLDIER_MOVE_FORWARD) {
            isAttacking = false;
            // Falls back to STANDBY if pushed behind standbyEndPos. Otherwise it advances toward
            // HeroMaxEndPos only while no soldier is fighting and it has no target; in every other
            // case it stands.
            if (_worldPos.x < standbyEndPos.x)
                state = SoldierState.SOLDIER_STANDBY;
            else {
                FlipCharacter();
                RunCommandFlagAnimation(Define.CommandType.COMMAND_FORWARD);
                GetAttackTarget(layer);
                if (!isSoldierAttacking && AttackTargetIndex == -1) {
                    setAnimation(animNW[_typeIdx], true, true);
                    isWalking = true;
                    isStanding = false;
                    if (_worldPos.x < HeroMaxEndPos.x) {
                        setPosition(CGPoint.ccp(_worldPos.x + heroMoveSpeed * dt, _worldPos.y));
                        if (_worldPos.x > HeroMaxEndPos.x)
                            setPosition(HeroMaxEndPos);
                    }
                    else {
                        setAnimation(animNS[_typeIdx], true, true);
                        isStanding = true;
                        isWalking = false;
                    }
                }
                else {
                    setAnimation(animNS[_typeIdx], true, true);
                    isStanding = true;
                    isWalking = false;
                }
            }
        }
        else if (state == SoldierState.SOLDIER_MOVE_BACKWARD) {
            isAttacking = false;
            UnFlipCharacter();
            RunCommandFlagAnimation(Define.CommandType.COMMAND_BACKWARD);
            // Once behind the start x, or already on the castle point, the hero is placed at the
            // castle point, stands, and the layer's command flag is cleared.
            if (_worldPos.x < HeroStartPos.x || _worldPos.y == Define.HERO_CASTLE_POINT_Y) {
                FlipCharacter();
                setPosition(CGPoint.ccp(Define.HERO_CASTLE_POINT_X, Define.HERO_CASTLE_POINT_Y));
                state = SoldierState.SOLDIER_STAND;
                layer.UpdateCommandFlag(null);
            } else {
                setAnimation(animNW[_typeIdx], true, true);
                isWalking = true;
                isStanding = false;
                setPosition(CGPoint.ccp(_worldPos.x - heroMoveSpeed * dt, _worldPos.y));
            }
        }
        else if (state == SoldierState.SOLDIER_CHARGE) {
            // Under CHARGE the hero stays where it is; soldiers do the charging in UpdateSoldier.
            isAttacking = false;
            FlipCharacter();
            RunCommandFlagAnimation(Define.CommandType.COMMAND_CHARGE);
            setAnimation(animNS[_typeIdx], true, true);
            isStanding = true;
        }
        else if (state == SoldierState.SOLDIER_RETREAT) {
            isAttacking = false;
            RunCommandFlagAnimation(Define.CommandType.COMMAND_RETREAT);
            if (_worldPos.x < HeroStartPos.x || _worldPos.y == Define.HERO_CASTLE_POINT_Y) {
                setPosition(CGPoint.ccp(Define.HERO_CASTLE_POINT_X, Define.HERO_CASTLE_POINT_Y));
                state = SoldierState.SOLDIER_STAND;
                layer.UpdateCommandFlag(null);
            } else {
                UnFlipCharacter();
                setAnimation(animNW[_typeIdx], true, true);
                setPosition(CGPoint.ccp(_worldPos.x - heroMoveSpeed * dt, _worldPos.y));
                isWalking = true;
                isStanding = false;
            }
        }
        else if (state == SoldierState.SOLDIER_HOLD) {
            // HOLD and the special commands share one pattern: walk to standbyEndPos while on the
            // field and short of it, then stand.
            isAttacking = false;
            isWalking = false;
            FlipCharacter();
            RunCommandFlagAnimation(Define.CommandType.COMMAND_HOLD);
            if (_worldPos.x < standbyEndPos.x && _worldPos.y < Define.HERO_CASTLE_POINT_Y) {
                setAnimation(animNW[_typeIdx], true, true);
                setPosition(CGPoint.ccp(_worldPos.x + heroMoveSpeed * dt, _worldPos.y));
                if (_worldPos.x > standbyEndPos.x)
                    setPosition(standbyEndPos);
            }
            else {
                setAnimation(animNS[_typeIdx], true, true);
                isStanding = true;
            }
        }
        else if (state == SoldierState.SOLDIER_FOCUS) {
            FlipCharacter();
            RunCommandFlagAnimation(Define.CommandType.COMMAND_FOCUS);
            if (_worldPos.x < standbyEndPos.x && _worldPos.y < Define.HERO_CASTLE_POINT_Y) {
                setAnimation(animNW[_typeIdx], true, true);
                setPosition(CGPoint.ccp(_worldPos.x + heroMoveSpeed * dt, _worldPos.y));
                if (_worldPos.x > standbyEndPos.x)
                    setPosition(standbyEndPos);
            }
            else {
                setAnimation(animNS[_typeIdx], true, true);
                isStanding = true;
            }
        }
        else if (state == SoldierState.SOLDIER_HELLFIRE) {
            FlipCharacter();
            RunCommandFlagAnimation(Define.CommandType.COMMAND_HELLFIRE);
            if (_worldPos.x < standbyEndPos.x && _worldPos.y < Define.HERO_CASTLE_POINT_Y) {
                setAnimation(animNW[_typeIdx], true, true);
                setPosition(CGPoint.ccp(_worldPos.x + heroMoveSpeed * dt, _worldPos.y));
                if (_worldPos.x > standbyEndPos.x)
                    setPosition(standbyEndPos);
            }
            else {
                setAnimation(animNS[_typeIdx], true, true);
                isStanding = true;
            }
        }
        else if (state == SoldierState.SOLDIER_ATTACKGROUND) {
            FlipCharacter();
            RunCommandFlagAnimation(Define.CommandType.COMMAND_ATTACK_GROUND);
            if (_worldPos.x < standbyEndPos.x && _worldPos.y < Define.HERO_CASTLE_POINT_Y) {
                setAnimation(animNW[_typeIdx], true, true);
                setPosition(CGPoint.ccp(_worldPos.x + heroMoveSpeed * dt, _worldPos.y));
                if (_worldPos.x > standbyEndPos.x)
                    setPosition(standbyEndPos);
            }
            else {
                setAnimation(animNS[_typeIdx], true, true);
                isStanding = true;
            }
        }
        else if (state == SoldierState.SOLDIER_ASSASSIN) {
            isAttacking = false;
            FlipCharacter();
            RunCommandFlagAnimation(Define.CommandType.COMMAND_ASSASSIN);
            if (_worldPos.x < standbyEndPos.x && _worldPos.y < Define.HERO_CASTLE_POINT_Y) {
                setAnimation(animNW[_typeIdx], true, true);
                setPosition(CGPoint.ccp(_worldPos.x + heroMoveSpeed * dt, _worldPos.y));
                if (_worldPos.x > standbyEndPos.x)
                    setPosition(standbyEndPos);
            }
            else {
                setAnimation(animNS[_typeIdx], true, true);
                isStanding = true;
            }
        }
        else if (state == SoldierState.SOLDIER_ATTACK) {
            // ATTACK only keeps the hero facing forward; no movement or animation change happens
            // here.
            isStanding = false;
            FlipCharacter();
        }
        // Advances the hero's animation every frame, whichever state branch ran.
        _objectInstance.update(dt);
    }

    /**
     * Gryphon state machine. Position is read back from the node first, because swoops move the
     * node with CCMoveTo. Three phases come before movement: no target resets to STANDBY, an
     * active swoop carries the grabbed unit along, and a finished swoop drops it with this
     * gryphon's damage and makes the drop point the new hover goal.
     */
    void UpdateGryphon(float dt, MainGameLayer layer) {
        setPosition(_objectInstance.getNode().getPosition());
        if (state == SoldierState.SOLDIER_GRYPHON_STOP) {
            setAnimation(animNS[_typeIdx], true, true);
            isStanding = true;
            isWalking = false;
        }
        else if (AttackTargetIndex == -1) {
            GryphonIsAttacking = false;
            GryphonIsAttackingEnd = false;
            isStanding = false;
            state = SoldierState.SOLDIER_STANDBY;
        }
        else if (GryphonIsAttacking && AttackTargetIndex != -1) {
            EnemyLayer EnemyTarget;
            if (AttackTargetIndex == 999) {
                EnemyTarget = _layer.GetEnemyHero();
            } else {
                EnemyTarget = _layer.GetEnemy(AttackTargetIndex);
            }
            Define.SoldierType EnemyType = EnemyTarget.GetType();
            float EnemyHP = EnemyTarget.GetHP();
            if (EnemyType != null && EnemyType != Define.SoldierType.SOLDIER_TYPE_GRYPHON &&
                    EnemyHP > 0) {
                // Only a unit still marked as grabbed is dragged; setting its position each frame
                // carries it with the gryphon.
                if (EnemyTarget.IsAttackingByGryphon) {
                    EnemyTarget.setPosition(_worldPos);
                }
            }
        }
        else if (GryphonIsAttackingEnd && AttackTargetIndex != -1) {
            EnemyLayer EnemyTarget;
            if (AttackTargetIndex == 999) {
                EnemyTarget = _layer.GetEnemyHero();
            } else {
                EnemyTarget = _layer.GetEnemy(AttackTargetIndex);
            }
            Define.SoldierType EnemyType = EnemyTarget.GetType();
            if (EnemyType != null && EnemyType != Define.SoldierType.SOLDIER_TYPE_GRYPHON &&
                    EnemyTarget.IsAttackingByGryphon) {
                EnemyTarget.PlayerGryphonAttackDamage = AttackDamage;
                EnemyTarget.IsAttackingByGryphon = false;
                EnemyTarget.StartFallingFromSky = true;
            }
            AttackTargetIndex = -1;
            GryphonIsAttacking = false;
            GryphonIsAttackingEnd = false;
            // Storing the drop point as GryphonTargetPosition makes the gryphon hover there
            // afterwards.
            _layer.GryphonTargetPosition.set(_worldPos);
            state = SoldierState.SOLDIER_STANDBY;
        }
        // In STANDBY the gryphon first flies to standbyEndPos, then toward GryphonTargetPosition
        // (raised to at least standbyEndPos), with a 5-unit dead band. With a goal of 400: from
        // 390 it moves and clamps at 400; at 396 it stops, faces forward, looks for a target and
        // joins the team.
        if (state == SoldierState.SOLDIER_STANDBY && !isFaint && !isAttacking){
            if (_worldPos.x < standbyEndPos.x) {
                FlipCharacter();
                setAnimation(animNW[_typeIdx], true, true);
                isWalking = true;
                isStanding = false;
                isAttacking = false;
                setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                if (_worldPos.x > standbyEndPos.x)
                    setPosition(standbyEndPos);
            } else if (!layer.isClickOnGryphonEnd
                    && layer.GryphonTargetPosition.x > 0) {
                if (layer.GryphonTargetPosition.x < standbyEndPos.x)
                    layer.GryphonTargetPosition.set(standbyEndPos);
                if (_worldPos.x < layer.GryphonTargetPosition.x - 5 &&
                        _worldPos.x < maxEndPos.x) {
                    FlipCharacter();
                    setAnimation(animNW[_typeIdx], true, true);
                    isWalking = true;
                    isStanding = false;
                    isAttacking = false;
                    setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                    if (_worldPos.x > layer.GryphonTargetPosition.x)
                    {
                        setPosition(layer.GryphonTargetPosition);
                    }
                } else if (_worldPos.x > layer.GryphonTargetPosition.x + 5) {
                    UnFlipCharacter();
                    setAnimation(animNW[_typeIdx], true, true);
                    isWalking = true;
                    isStanding = false;
                    isAttacking = false;
                    setPosition(CGPoint.ccp(_worldPos.x - moveSpeed * dt, _worldPos.y));
                    if (_worldPos.x < layer.GryphonTargetPosition.x)
                    {
                        setPosition(layer.GryphonTargetPosition);
                    }
                } else {
                    FlipCharacter();
                    GetAttackTarget(layer);
                    if (!isAttacking)
                        setAnimation(animNS[_typeIdx], true, true);
                    isStanding = true;
                    isWalking = false;
                    inTeam = true;
                    state = SoldierState.SOLDIER_STANDBY;
                }
            }
        }
        // At its far limit and not swooping, the gryphon always counts as attacking, which lets it
        // hit the castle.
        if (_worldPos.x >= maxEndPos.x &&
                !GryphonIsAttacking)
            isAttacking = true;
        if (isAttacking && !isFaint) {
            _attackInterval -= dt;
            isWalking = false;
            if (_attackInterval <= 0) {
                setAttack();
                _attackInterval = AttackSpeed;

                // In this path only the enemy hero and enemy gryphons take hit damage; ground
                // units get PlayerGryphonAttackDamage when dropped instead.
                if (AttackTargetIndex > -1) {
                    SoundMgr.sharedSoundMgr().playSound(Define.SE_Hit);
                    if (AttackTargetIndex == 999) {
                        EnemyLayer EnemyHero = layer.GetEnemyHero();
                        EnemyHero.hurt(AttackDamage);
                    } else {
                        EnemyLayer Enemy = layer.GetEnemy(AttackTargetIndex);
                        if (Enemy.GetType() == Define.SoldierType.SOLDIER_TYPE_GRYPHON) {
                            Enemy.hurt(AttackDamage);
                        }
                    }

                } else {
                    // Castle hits need the gryphon at maxEndPos, castle HP above 0 and no pending
                    // click order.
                    if (_worldPos.x >= maxEndPos.x && MainGameLogic.sharedMainGameLogic().EnemyCastleHP > 0) {
                        SoundMgr.sharedSoundMgr().playSound(Define.SE_Hit);
                        if (!layer.isClickOnGryphonEnd) {
                            MainGameLogic.sharedMainGameLogic().AttackEnemyCastle(AttackDamage);
                        }
                    }
                }
            }
        } else {
            // When not attacking, setAttack still runs every frame, which is how a click order or
            // a new target starts a swoop.
            setAttack();
        }
        DisplayFaintAnimation(dt);
        DisplayFireAnimation(dt);
        if (state == SoldierState.SOLDIER_DISAPPEAR) {
            _explodeInstance[_typeIdx].update(dt);
        } else {
            // A stunned gryphon's animation stays frozen.
            if (!isFaint)
                _objectInstance.update(dt);
            // From x 1016 on, the enemy side is asked to fire its next bullet at this position.
            if (_worldPos.x >= 1016)
                MainGameLogic.sharedMainGameLogic().FireNextEnemyBullet(_worldPos);
        }
    }

    /**
     * Soldier state machine. First the soldier copies the hero's command, unless the hero is dead,
     * waiting to respawn, hidden, disappearing, standing or on the assassin command, or this
     * soldier is still in STANDBY. Focus, hellfire and attack-ground go only to the matching type
     * (archer, mage, catapult); other types hold the line instead.
     */
    void UpdateSoldier(float dt, MainGameLayer layer) {
        if (!Hero.HeroIsDead &&
                HeroState != SoldierState.SOLDIER_ASSASSIN &&
                HeroState != SoldierState.SOLDIER_HIDE &&
                HeroState != SoldierState.SOLDIER_DISAPPEAR &&
                HeroDeadCountdown == -1 &&
                HeroState != SoldierState.SOLDIER_STAND &&
                state != SoldierState.SOLDIER_STANDBY) {

            if (HeroState == SoldierState.SOLDIER_FOCUS &&
                    _type != Define.SoldierType.SOLDIER_TYPE_ARCHER ||
                    HeroState == SoldierState.SOLDIER_HELLFIRE &&
                            _type != Define.SoldierType.SOLDIER_TYPE_MAGE ||
                    HeroState == SoldierState.SOLDIER_ATTACKGROUND &&
                            _type != Define.SoldierType.SOLDIER_TYPE_CATAPULT ||
                    HeroState == SoldierState.SOLDIER_ASSASSIN &&
                            _type != Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
                inHold = false;
                state = SoldierState.SOLDIER_HOLD;
            } else if (_type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN &&
                    state == SoldierState.SOLDIER_ASSASSIN) {
                state = SoldierState.SOLDIER_ASSASSIN;
            }
            else {
                state = HeroState;
            }
        }
        // After being dropped by an enemy gryphon, the soldier goes to HOLD once; clearing inHold
        // makes HoldTheLineForAttack pick a new direction back to its slot.
        if (HoldTheLineAfterFall) {
            inHold = false;
            state = SoldierState.SOLDIER_HOLD;
            HoldTheLineAfterFall = false;
        }
        // Every state branch except STAND is skipped while the soldier is stunned.
        if (state != SoldierState.SOLDIER_HIDE && _hp > 0) {
            if (state == SoldierState.SOLDIER_STAND) {
                FlipCharacter();
                GetAttackTarget(layer);
                if (AttackTargetIndex == -1) {
                    setAnimation(animNS[_typeIdx], true, true);
                    isStanding = true;
                    isWalking = false;
                    isAttacking = false;
                    // HeroStandByPos is the origin, so the soldier follows the hero forward
                    // whenever the hero advances at an x above 0.
                    if (HeroPosition.x > HeroStandByPos.x &&
                            HeroState == SoldierState.SOLDIER_MOVE_FORWARD)
                    {
                        HoldTheLineForAttack(dt);
                        setAnimation(animNW[_typeIdx], true, true);
                        isWalking = true;
                        isAttacking = false;
                        isStanding = false;
                        state = SoldierState.SOLDIER_MOVE_FORWARD;
                    }
                    else {
                        state = SoldierState.SOLDIER_STAND;
                    }
                }
            }
            else if (state == SoldierState.SOLDIER_STANDBY && !isFaint) {
                FlipCharacter();
                // HoldTheLineForAttack runs first; while it is still moving the soldier to its
                // slot, the march below is skipped.
                HoldTheLineForAttack(dt);
                if (!ForwardToHold && !BackwardToHold) {
                    GetAttackTarget(layer);
                    if (AttackTargetIndex == -1 && _worldPos.x < maxEndPos.x) {
                        if (_worldPos.x < standbyEndPos.x)
                        {
                            setAnimation(animNW[_typeIdx], true, true);
                            isWalking = true;
                            isStanding = false;
                            isAttacking = false;
                            setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                            if (_worldPos.x > standbyEndPos.x)
                                setPosition(standbyEndPos);
                        }
                        else
                        {
                            setAnimation(animNS[_typeIdx], true, true);
                            isStanding = true;
                            isWalking = false;
                            isAttacking = false;
                            state = SoldierState.SOLDIER_STAND;
                            inTeam = true;
                        }
                    }
                }
            }
            else if (state == SoldierState.SOLDIER_MOVE_FORWARD && !isFaint) {
                isAttacking = false;
                isStanding = false;
                HoldTheLineForAttack(dt);
                // Advances only while the hero is on the field and no slot move is in progress.
                // Short of maxEndPos and without a target, the soldier walks at moveSpeed to its
                // slot, then at heroMoveSpeed beyond it to keep pace; while any soldier fights, it
                // only closes up to the slot. At maxEndPos, assassins stand and the rest attack
                // the castle.
                if (HeroPosition.y < Define.HERO_CASTLE_POINT_Y && !ForwardToHold && !BackwardToHold) {
                    FlipCharacter();
                    if (_worldPos.x < maxEndPos.x) {
                        GetAttackTarget(layer);
                        if (AttackTargetIndex == -1) {
                            boolean isSoldierAttacking = layer.GetIsSoldierAttacking();
                            if (!isSoldierAttacking)
                            {
                                setAnimation(animNW[_typeIdx], true, true);
                                isWalking = true;
                                isStanding = false;
                                if (_worldPos.x < SoldierInTeamPosition.x) {
                                    setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                                    if (_worldPos.x > SoldierInTeamPosition.x)
                                        setPosition(SoldierInTeamPosition);
                                } else
                                    setPosition(CGPoint.ccp(_worldPos.x + heroMoveSpeed * dt, _worldPos.y));
                            }
                            else {
                                if (_worldPos.x < SoldierInTeamPosition.x) {
                                    setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                                    if (_worldPos.x > SoldierInTeamPosition.x)
                                        setPosition(SoldierInTeamPosition);
                                }
                                else {
                                    setAnimation(animNS[_typeIdx], true, true);
                                    isStanding = true;
                                    isWalking = false;
                                }
                            }
                        }
                    } else {
                        if (_type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
                            setAnimation(animNS[_typeIdx], true, true);
                            isStanding = true;
                            isWalking = false;
                        } else
                            isAttacking = true;
                    }
                }
            }
            else if (state == SoldierState.SOLDIER_MOVE_BACKWARD && !isFaint) {
                // Backing off: the target is dropped, then the soldier first reaches its slot
                // (never behind standbyEndPos). Once in team, it walks back at heroMoveSpeed to
                // standbyEndPos and stands.
                isAttacking = false;
                isStanding = false;
                AttackTargetIndex = -1;
                HoldTheLineForAttack(dt);
                if (inHold && !ForwardToHold && !BackwardToHold) {
                    if (!inTeam) {
                        FlipCharacter();
                        if (SoldierInTeamPosition.x < standbyEndPos.x)
                            SoldierInTeamPosition.x = standbyEndPos.x;
                        if (_worldPos.x < SoldierInTeamPosition.x) {
                            setAnimation(animNW[_typeIdx], true, true);
                            isWalking = true;
                            isStanding = false;
                            setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                            if (_worldPos.x > SoldierInTeamPosition.x)
                                setPosition(SoldierInTeamPosition);
                        } else {
                            inTeam = true;
                        }
                    } else {
                        if (_worldPos.x > standbyEndPos.x) {
                            UnFlipCharacter();
                            setAnimation(animNW[_typeIdx], true, true);
                            isWalking = true;
                            isStanding = false;
                            setPosition(CGPoint.ccp(_worldPos.x - heroMoveSpeed * dt, _worldPos.y));
                            if (_worldPos.x < standbyEndPos.x)
                                setPosition(standbyEndPos);
                        } else {
                            FlipCharacter();
                            setAnimation(animNS[_typeIdx], true, true);
                            isStanding = true;
                            isWalking = false;
                            isAttacking = false;
                            state = SoldierState.SOLDIER_STAND;
                        }
                    }
                }
            }
            else if (state == SoldierState.SOLDIER_CHARGE && !isFaint) {
                // Non-assassins rush to maxEndPos while the hero advances or charges, attacking on
                // arrival or as soon as a target is found; a knight's hits do double damage in
                // this state.
                inHold = false;
                if (_type != Define.SoldierType.SOLDIER_TYPE_ASSASSIN &&
                        (HeroState == SoldierState.SOLDIER_MOVE_FORWARD ||
                                HeroState == SoldierState.SOLDIER_CHARGE)) {
                    FlipCharacter();
                    GetAttackTarget(layer);
                    if (AttackTargetIndex == -1) {
                        if (_worldPos.x < maxEndPos.x) {
                            setAnimation(animNW[_typeIdx], true, true);
                            isWalking = true;
                            isStanding = false;
                            setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                            if (_worldPos.x > maxEndPos.x) {
                                setPosition(maxEndPos);
                                isAttacking = true;
                            }
                        } else {
                            isAttacking = true;
                        }
                    }
                }
            }
            else if (state == SoldierState.SOLDIER_RETREAT && !isFaint) {
                // Same return path as MOVE_BACKWARD, but without HoldTheLineForAttack and walking
                // back at moveSpeed.
                isAttacking = false;
                isStanding = false;
                inHold = false;
                AttackTargetIndex = -1;
                if (!inTeam) {
                    FlipCharacter();
                    if (SoldierInTeamPosition.x < standbyEndPos.x)
                        SoldierInTeamPosition.x = standbyEndPos.x;
                    if (_worldPos.x < SoldierInTeamPosition.x) {
                        setAnimation(animNW[_typeIdx], true, true);
                        isWalking = true;
                        isStanding = false;
                        setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                        if (_worldPos.x > SoldierInTeamPosition.x)
                            setPosition(SoldierInTeamPosition);
                    } else {
                        inTeam = true;
                    }
                } else {
                    if (_worldPos.x > standbyEndPos.x) {
                        UnFlipCharacter();
                        setAnimation(animNW[_typeIdx], true, true);
                        isWalking = true;
                        isStanding = false;
                        setPosition(CGPoint.ccp(_worldPos.x - moveSpeed * dt, _worldPos.y));
                        if (_worldPos.x < standbyEndPos.x)
                            setPosition(standbyEndPos);
                    } else {
                        FlipCharacter();
                        setAnimation(animNS[_typeIdx], true, true);
                        isStanding = true;
                        isWalking = false;
                        isAttacking = false;
                        state = SoldierState.SOLDIER_STAND;
                    }
                }
            }
            else if (state == SoldierState.SOLDIER_HOLD && !isFaint) {
                // Clearing the target each frame and rescanning keeps the soldier fighting only
                // what is in range of its slot.
                isAttacking = false;
                AttackTargetIndex = -1;
                HoldTheLineForAttack(dt);
                if (!ForwardToHold && !BackwardToHold)
                    GetAttackTarget(layer);
            }
            else if (state == SoldierState.SOLDIER_FOCUS && !isFaint) {
                isAttacking = false;
                // Archers march until the layer reports them in range, stand if already past the
                // double-tap x, and otherwise attack; under FOCUS, eventCallFunc shoots even with
                // no target. Other types hold and drop to STAND when nothing is in range.
                if (_type == Define.SoldierType.SOLDIER_TYPE_ARCHER) {
                    if (!layer.isInArcherAttackRange) {
                        setAnimation(animNW[_typeIdx], true, true);
                        isWalking = true;
                        isStanding = false;
                        setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                    }
                    else {
                        if (_worldPos.x > layer.DoubleTapPosition.x) {
                            state = SoldierState.SOLDIER_STAND;
                        }
                        else {
                            GetAttackTarget(layer);
                            isAttacking = true;
                        }
                    }
                } else {
                    HoldTheLineForAttack(dt);
                    GetAttackTarget(layer);
                    if (AttackTargetIndex == -1) {
                        setAnimation(animNS[_typeIdx], true, true);
                        isStanding = true;
                        isWalking = false;
                        state = SoldierState.SOLDIER_STAND;
                    }
                }
            }
            else if (state == SoldierState.SOLDIER_HELLFIRE && !isFaint) {
                isAttacking = false;
                // A mage moves as the layer's forward and backward flags say until it is in range,
                // then attacks with Hellfire set.
                if (_type == Define.SoldierType.SOLDIER_TYPE_MAGE) {
                    if (!layer.isInMageAttackRange) {
                        setAnimation(animNW[_typeIdx], true, true);
                        isWalking = true;
                        isStanding = false;
                        if (layer.MoveForwardForMage)
                            setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                        else if (layer.MoveBackwardForMage)
                            setPosition(CGPoint.ccp(_worldPos.x - moveSpeed * dt, _worldPos.y));
                    } else {
                        isAttacking = true;
                        Hellfire = true;
                    }
                } else {
                    if (_worldPos.x > maxEndPos.x) {
                        isAttacking = true;
                    } else {
                        HoldTheLineForAttack(dt);
                        GetAttackTarget(layer);
                        if (AttackTargetIndex == -1) {
                            setAnimation(animNS[_typeIdx], true, true);
                            isStanding = true;
                            isWalking = false;
                            state = SoldierState.SOLDIER_STAND;
                        }
                    }
                }
            }
            else if (state == SoldierState.SOLDIER_ATTACKGROUND && !isFaint) {
                isAttacking = false;
                // Catapults follow the archers' FOCUS pattern, using the catapult range flag.
                if (_type == Define.SoldierType.SOLDIER_TYPE_CATAPULT) {
                    if (!layer.isInCatapultAttackRange) {
                        setAnimation(animNW[_typeIdx], true, true);
                        isWalking = true;
                        isStanding = false;
                        setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                    } else {
                        if (_worldPos.x >
                                layer.DoubleTapPosition.x) {
                            state = SoldierState.SOLDIER_STAND;
                        }
                        else
                            isAttacking = true;
                    }
                }
                else {
                    if (_worldPos.x > maxEndPos.x) {
                        isAttacking = true;
                    }
                    else {
                        HoldTheLineForAttack(dt);
                        GetAttackTarget(layer);
                        if (AttackTargetIndex == -1) {
                            setAnimation(animNS[_typeIdx], true, true);
                            isStanding = true;
                            isWalking = false;
                            state = SoldierState.SOLDIER_STAND;
                        }
                    }
                }
            } else if (state == SoldierState.SOLDIER_ASSASSIN && !isFaint) {
                isAttacking = false;
                // The double-tap x becomes the assassin's goal on its own row, but only when one
                // was set (x above 0).
                if (layer.DoubleTapPosition.x > 0)
                    AssassinPosition.set(layer.DoubleTapPosition.x,
                        _worldPos.y);
                if (_type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
                    FlipCharacter();
                    // Half opacity (125 of 255) while on the assassin command. Reaching the goal
                    // with nothing in range makes the assassin kill itself through hurt(_hp).
                    _objectInstance.setWholeOpacity(125);
                    isAttacking = true;
                    if (_worldPos.x < AssassinPosition.x) {
                        setAnimation(animNW[_typeIdx], true, true);
                        isWalking = true;
                        isStanding = false;
                        setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                        if (_worldPos.x > AssassinPosition.x) {
                            isAttacking = true;
                            setPosition(CGPoint.ccp(AssassinPosition.x, _worldPos.y));
                            GetAttackTarget(layer);
                            if (AttackTargetIndex == -1) {
                                hurt(_hp);
                            }
                        }
                    }
                } else {
                    HoldTheLineForAttack(dt);
                    if (inHold && !ForwardToHold && !BackwardToHold) {
                        FlipCharacter();
                        if (_worldPos.x > maxEndPos.x)
                            isAttacking = true;
                        else {
                            state = SoldierState.SOLDIER_STAND;
                            GetAttackTarget(layer);
                        }
                    }
                }
            }
            // Any soldier at its far limit with no target attacks, which the damage code below
            // turns into castle hits.
            if (_worldPos.x >= maxEndPos.x &&
                    AttackTargetIndex == -1) {
                GetAttackTarget(layer);                
                isAttacking = true;
            }
            
            if (isAttacking && !isFaint) {
                // Assassins have their timer zeroed, so they strike at once.
                if (_type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
                    _attackInterval = 0;
                }
                _attackInterval -= dt;
                if (_attackInterval <= 0) {

                    if (_type == Define.SoldierType.SOLDIER_TYPE_ARCHER ||
                            _type == Define.SoldierType.SOLDIER_TYPE_MAGE ||
                            _type == Define.SoldierType.SOLDIER_TYPE_CATAPULT) {
                        boolean ValidAttacktoKeepShoot = false;
                        // Ranged types fire only under the same conditions eventCallFunc checks.
                        // Otherwise they stop attacking and the timer is not reset, so the next
                        // valid frame fires immediately.
                        if (AttackTargetIndex > -1 ||
                                _worldPos.x >= maxEndPos.x ||
                                _type == Define.SoldierType.SOLDIER_TYPE_ARCHER &&
                                        state == SoldierState.SOLDIER_FOCUS ||
                                _type == Define.SoldierType.SOLDIER_TYPE_MAGE &&
                                        state == SoldierState.SOLDIER_HELLFIRE ||
                                _type == Define.SoldierType.SOLDIER_TYPE_CATAPULT &&
                                        state == SoldierState.SOLDIER_ATTACKGROUND)
                        {
                            setAttack();
                            ValidAttacktoKeepShoot = true;
                        }
                        else {
                            isAttacking = false;
                            AttackTargetIndex = -1;
                        }
                        if (ValidAttacktoKeepShoot) {
                            _attackInterval = AttackSpeed;
                        }
                    }
                    else {
                        setAttack();
                        _attackInterval = AttackSpeed;
                    }

                    // Only melee types apply damage here; ranged types only play their attack
                    // through setAttack, and eventCallFunc asks the layer for projectiles.
                    if (_type == Define.SoldierType.SOLDIER_TYPE_WARRIOR ||
                            _type == Define.SoldierType.SOLDIER_TYPE_KNIGHT ||
                            _type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
                        if (AttackTargetIndex > -1) {
                            SoundMgr.sharedSoundMgr().playSound(Define.SE_Hit);
                            if (AttackTargetIndex == 999) {
                                EnemyLayer EnemyHero = layer.GetEnemyHero();
                                if (_type == Define.SoldierType.SOLDIER_TYPE_KNIGHT &&
                                        state == SoldierState.SOLDIER_CHARGE)
                                    EnemyHero.hurt(AttackDamage * 2);
                                else
                                    EnemyHero.hurt(AttackDamage);
                            }
                            else {
                                EnemyLayer Enemy = layer.GetEnemy(AttackTargetIndex);
                                if (_type == Define.SoldierType.SOLDIER_TYPE_KNIGHT &&
                                        state == SoldierState.SOLDIER_CHARGE)
                                    Enemy.hurt(AttackDamage * 2);
                                else
                                    Enemy.hurt(AttackDamage);
                            }
                            // An assassin spends itself on its first hit: hurt(GetHP()) takes its
                            // HP to 0.
                            if (_type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN)
                                hurt(GetHP());
                        }
                        else {
                            if (_worldPos.x >= maxEndPos.x && MainGameLogic.sharedMainGameLogic().EnemyCastleHP > 0) {
                                SoundMgr.sharedSoundMgr().playSound(Define.SE_Hit);
                                // Assassins at the far limit make the hit sound but never damage
                                // the castle.
                                if (_type != Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
                                    MainGameLogic.sharedMainGameLogic().AttackEnemyCastle(AttackDamage);
                                }
                            }
                        }
                    }
                }
            } else {
                setAttack();
            }
            DisplayFaintAnimation(dt);
            DisplayFireAnimation(dt);
            if (state == SoldierState.SOLDIER_DISAPPEAR) {
                // A dying catapult keeps advancing its own death animation alongside the explode
                // instance.
                if (_type == Define.SoldierType.SOLDIER_TYPE_CATAPULT)
                    _objectInstance.update(dt);
                _explodeInstance[_typeIdx].update(dt);
            } else {
                if (!isFaint)
                    _objectInstance.update(dt);
                // Past x 1016 the enemy side fires its next bullet at this soldier; an assassin
                // only draws fire when it is neither attacking nor advancing.
                if (_worldPos.x >= 1016) {
                    if (_type != Define.SoldierType.SOLDIER_TYPE_ASSASSIN)
                        MainGameLogic.sharedMainGameLogic().FireNextEnemyBullet(_worldPos);
                    else {
                        if (!isAttacking && state != SoldierState.SOLDIER_MOVE_FORWARD)
                            MainGameLogic.sharedMainGameLogic().FireNextEnemyBullet(_worldPos);
                    }
                }
            }
        }
    }

    /**
     * Walks the soldier to its slot, kept at or ahead of standbyEndPos. It rescans for targets
     * first, and a found target sets isAttacking, which halts the move. The first call after
     * inHold is cleared fixes the direction; later calls walk at moveSpeed and snap on overshoot.
     * For example, with the slot at 300, the soldier at 290, moveSpeed 30 and dt 0.5, it reaches
     * 305, is snapped to 300, and stands in team.
     */
    void HoldTheLineForAttack(float dt) {
        if (SoldierInTeamPosition.x < standbyEndPos.x)
            SoldierInTeamPosition.x = standbyEndPos.x;
        // Scans whenever standing, standing by or advancing, and in other states only while still
        // behind standbyEndPos.
        if (state == SoldierState.SOLDIER_STAND ||
                state == SoldierState.SOLDIER_STANDBY
                || state == SoldierState.SOLDIER_MOVE_FORWARD
                ) {
            GetAttackTarget(_layer);
        }
        else if (_worldPos.x < standbyEndPos.x) {
            GetAttackTarget(_layer);
        }
        if (!isAttacking) {
            if (!inHold) {
                if (_worldPos.x > SoldierInTeamPosition.x) {
                    setAnimation(animNW[_typeIdx], true, true);
                    ForwardToHold = false;
                    BackwardToHold = true;
                } else if (_worldPos.x < SoldierInTeamPosition.x) {
                    setAnimation(animNW[_typeIdx], true, true);
                    ForwardToHold = true;
                    BackwardToHold = false;
                } else {
                    setPosition(SoldierInTeamPosition);
                    ForwardToHold = false;
                    BackwardToHold = false;
                    FlipCharacter();
                }
                inHold = true;
            }
            if (ForwardToHold) {
                if (_worldPos.x < SoldierInTeamPosition.x) {
                    FlipCharacter();
                    setAnimation(animNW[_typeIdx], true, true);
                    isWalking = true;
                    isStanding = false;
                    setPosition(CGPoint.ccp(_worldPos.x + moveSpeed * dt, _worldPos.y));
                }
                if (_worldPos.x > SoldierInTeamPosition.x) {
                    setPosition(SoldierInTeamPosition);
                    FlipCharacter();
                    setAnimation(animNS[_typeIdx], true, true);
                    isStanding = true;
                    isWalking = false;
                    ForwardToHold = false;
                    BackwardToHold = false;
                    inTeam = true;
                }
            } else if (BackwardToHold) {
                if (_worldPos.x > SoldierInTeamPosition.x) {
                    UnFlipCharacter();
                    setAnimation(animNW[_typeIdx], true, true);
                    isWalking = true;
                    isStanding = false;
                    setPosition(CGPoint.ccp(_worldPos.x - moveSpeed * dt, _worldPos.y));
                }
                if (_worldPos.x < SoldierInTeamPosition.x) {
                    setPosition(SoldierInTeamPosition);
                    FlipCharacter();
                    setAnimation(animNS[_typeIdx], true, true);
                    isStanding = true;
                    isWalking = false;
                    ForwardToHold = false;
                    BackwardToHold = false;
                    inTeam = true;
                }
            }
        }
    }

    /**
     * Picks the nearest enemy ahead within AttackRange, measured from this unit's base-row
     * position, with the distance starting at 1000. The enemy hero becomes target 999 unless it is
     * at its castle point; a slot enemy replaces it only when strictly nearer, so ties keep the
     * hero. Grabbed or falling units are skipped. With range 60, the hero 40 ahead and enemy 3 at
     * 30, the target is 3.
     */
    void GetAttackTarget(MainGameLayer layer) {
        // A gryphon at its far limit, under a click order or stunned never picks a target; one
        // that already has a target keeps it.
        if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON) {
            if (_worldPos.x >= maxEndPos.x ||
                    layer.isClickOnGryphonEnd || isFaint) {
                AttackTargetIndex = -1;
                return;
            } else if (AttackTargetIndex != -1) {
                isAttacking = true;
                return;
            }
        }
        float EnemyDistance = 1000;
        EnemyLayer EnemyHero = layer.GetEnemyHero();
        CGPoint EnemyHeroPos = CGPoint.ccp(EnemyHero.EnemyCurrentLowestPosition.x,
                EnemyHero.GetPosition().y);
        if (EnemyHero.GetHP() > 0 && !EnemyHero.IsAttackingByGryphon &&
                !EnemyHero.StartFallingFromSky) {
            if (EnemyHeroPos.x - SoldierCurrentLowestPosition.x <= AttackRange &&
                    EnemyHeroPos.x - SoldierCurrentLowestPosition.x > 0 &&
                    EnemyHeroPos.y != Define.ENEMY_HERO_CASTLE_POINT_Y) {
                EnemyDistance = EnemyHeroPos.x - SoldierCurrentLowestPosition.x;
                AttackTargetIndex = 999;
            }
            else
                AttackTargetIndex = -1;
        }
        else
            AttackTargetIndex = -1;
        if (AttackTargetIndex == -1 || AttackTargetIndex == 999) {
            boolean IsInAttackRange = false;
            EnemyLayer Enemy = null;
            CGPoint EnemyPos;
            int i = 0;
            for (i = 0; i < Define.MAX_SOLDIER_COUNT; i++) {
                IsInAttackRange = false;
                Enemy = layer.GetEnemy(i);
                EnemyPos = Enemy.EnemyCurrentLowestPosition;
                if (Enemy.GetHP() > 0 && !Enemy.IsAttackingByGryphon &&
                        !Enemy.StartFallingFromSky) {
                    if (EnemyPos.x - SoldierCurrentLowestPosition.x <= AttackRange &&
                            EnemyPos.x - SoldierCurrentLowestPosition.x > 0) {
                        // An enemy gryphon at or above its start height and not swooping can be
                        // hit by archers, catapults and gryphons; once lower, or while swooping,
                        // only archers and catapults reach it.
                        if (Enemy.GetType() == Define.SoldierType.SOLDIER_TYPE_GRYPHON) {
                            if (!(EnemyPos.y < Enemy.startPos.y) &&
                                    !Enemy.GryphonIsAttacking) {
                                if (_type == Define.SoldierType.SOLDIER_TYPE_ARCHER ||
                                        _type == Define.SoldierType.SOLDIER_TYPE_CATAPULT ||
                                        _type == Define.SoldierType.SOLDIER_TYPE_GRYPHON)
                                    IsInAttackRange = true;
                            }
                            else {
                                if (_type == Define.SoldierType.SOLDIER_TYPE_ARCHER ||
                                        _type == Define.SoldierType.SOLDIER_TYPE_CATAPULT) {
                                    IsInAttackRange = true;
                                }
                            }
                        } else {
                            // An enemy assassin that is attacking or on its assassin command
                            // cannot be targeted.
                            if (Enemy.GetType() == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
                                if (Enemy.isAttacking || Enemy.state == EnemyLayer.EnemyState.ENEMY_ASSASSIN)
                                    IsInAttackRange = false;
                                else
                                    IsInAttackRange = true;
                            }
                            else
                                IsInAttackRange = true;
                        }
                    }
                    if (IsInAttackRange) {
                        if (EnemyPos.x - SoldierCurrentLowestPosition.x < EnemyDistance) {
                            EnemyDistance = EnemyPos.x - SoldierCurrentLowestPosition.x;
                            AttackTargetIndex = i;
                        }
                    }
                }
            }
            if (AttackTargetIndex != -1) {
                isAttacking = true;
                // Non-hero units record themselves on the chosen enemy. A gryphon also marks a
                // non-gryphon target as grabbed at once, which removes it from every other
                // soldier's scan.
                if (_type != Define.SoldierType.SOLDIER_TYPE_HERO) {
                    if (AttackTargetIndex == 999) {
                        EnemyHero.AttackingBySoldierID = Index;
                        if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON) {
                            EnemyHero.IsAttackingByGryphon = true;
                        }
                    } else {
                        // mark the chosen target, not the last enemy scanned
                        Enemy = layer.GetEnemy(AttackTargetIndex);
                        if (Enemy != null) {
                            Enemy.AttackingBySoldierID = Index;
                            if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON &&
                                    Enemy.GetType() != Define.SoldierType.SOLDIER_TYPE_GRYPHON) {
                                Enemy.IsAttackingByGryphon = true;
                            }
                        }
                    }
                }
            } else
                isAttacking = false;
        }
        // Whenever a scan leaves isAttacking false, AttackTargetIndex ends at -1.
        if (!isAttacking) {
            AttackTargetIndex = -1;
        }
    }

    /**
     * Runs each frame. The stars start only when the counter is exactly 0, which is the first
     * frame of a stun. They stop after FAINT_DURATION, and the counter goes back to 0 for the next
     * stun.
     */
    void DisplayFaintAnimation(float dt) {
        if (isFaint) {
            if (_faintInterval == 0) {
                _effectSprite[SOLDIER_EFFECT_FAINT].setVisible(true);
                CCAction action1 = CCRepeatForever.action(
                        CCAnimate.action(EffectAnimation.getFaintAnimation())
                );
                _effectSprite[SOLDIER_EFFECT_FAINT].runAction(action1);
            }
            _faintInterval += dt;
            if (_faintInterval >= Define.FAINT_DURATION) {
                _faintInterval = 0;
                isFaint = false;
                _effectSprite[SOLDIER_EFFECT_FAINT].stopAllActions();
                _effectSprite[SOLDIER_EFFECT_FAINT].setVisible(false);
            }
        }
    }

    /**
     * Every FIRE_HURT_INTERVAL of burning deals 20% of the enemy mage's power at the enemy's mage
     * level. Subtracting the interval rather than zeroing it keeps the remainder, so a long frame
     * loses no time. The burn ends after FIRE_DURATION.
     */
    void DisplayFireAnimation(float dt) {
        if (isFiring) {
            _hurtInterval += dt;
            if (_hurtInterval > Define.FIRE_HURT_INTERVAL) {
                int MageLevel = MainGameLogic.sharedMainGameLogic().GetEnemySkillLevel(Define.UpgradeItem.UPGRADE_MAGE);
                float FireDamage = GameDataControl.sharedGameDataControl().
                        GetSoldierData(Define.SoldierType.SOLDIER_TYPE_MAGE, MageLevel, Define.SoldierAbility.SOLDIER_POWER) * 0.2f;
                hurt(FireDamage);
                _hurtInterval -= Define.FIRE_HURT_INTERVAL;
            }
            _fireInterval += dt;
            if (_fireInterval > Define.FIRE_DURATION) {
                isFiring = false;
                _effectSprite[SOLDIER_EFFECT_FIRE].setVisible(false);
                _effectSprite[SOLDIER_EFFECT_FIRE].stopAllActions();
            }
        }
    }

    /**
     * Shows a slogan only when the command changes: it plays the order sound, picks the frame at
     * Type's index, restarts commandAction from half scale and full opacity, and tells the layer.
     */
    void RunCommandFlagAnimation(Define.CommandType Type) {
        if (currentCommandAction != Type) {
        	SoundMgr.sharedSoundMgr().playSound(Define.SE_Order);
        	_commandSprite.setDisplayFrame("commandAni", Type.getIndex());
        	_commandSprite.setScale(0.5f);
        	_commandSprite.setOpacity(255);
            _commandSprite.stopAllActions();
            _commandSprite.runAction(commandAction);
            currentCommandAction = Type;
            _layer.UpdateCommandFlag(Type);
        }
    }

    /**
     * Forces the next RunCommandFlagAnimation to show its slogan even if the command is unchanged.
     */
    public void ResetFlagType() {
        currentCommandAction = null;
    }

    /**
     * The two helpers call flip() only when scaleX is 1 (FlipCharacter) or -1 (UnFlipCharacter),
     * so calling them every frame changes facing at most once. FlipCharacter is used when facing
     * forward, UnFlipCharacter when walking back.
     */
    void FlipCharacter() {
        if (_objectInstance.getNode().getScaleX() == 1) {
            flip();
        }
    }

    void UnFlipCharacter() {
        if (_objectInstance.getNode().getScaleX() == -1) {
            flip();
        }
    }

    /**
     * Hides the whole effect node, and with it the fire, knight and faint sprites.
     */
    public void effectEndCallBack() {
        _attachedNode.setVisible(false);
    }

    /**
     * Starts burning unless the unit is already burning or is a gryphon. The intervals restart,
     * the first damage tick is dealt at once, and DisplayFireAnimation continues from there.
     * Returns whether burning started.
     */
    boolean startBurn() {
        if (isFiring || _type == Define.SoldierType.SOLDIER_TYPE_GRYPHON)
            return false;
        isFiring = true;
        _fireInterval = 0;
        _hurtInterval = 0;

        _effectSprite[SOLDIER_EFFECT_FIRE].setVisible(true);
        CCAction action1 = CCRepeatForever.action(
                CCAnimate.action(EffectAnimation.getFireAnimation())
        );
        _effectSprite[SOLDIER_EFFECT_FIRE].runAction(action1);

        int MageLevel = MainGameLogic.sharedMainGameLogic().GetEnemySkillLevel(Define.UpgradeItem.UPGRADE_MAGE);
        float FireDamage = GameDataControl.sharedGameDataControl().
                GetSoldierData(Define.SoldierType.SOLDIER_TYPE_MAGE, MageLevel, Define.SoldierAbility.SOLDIER_POWER) * 0.2f;
        hurt(FireDamage);
        return true;
    }

    @Override
    void saveData(int index) {
    }

    @Override
    void loadData(int index) {
        
    }

    enum SoldierHurt{
        SOLDIER_THUNDER_HURT,
        SOLDIER_FIRE_HURT,
        SOLDIER_EARTHQUAKE_HURT,
        SOLDIER_ARCHER_HURT,
        SOLDIER_GOLEM_HURT
    }
    /**
     * States shared by hero and soldiers; soldiers copy the hero's value in UpdateSoldier.
     * GRYPHON_STOP is read only in UpdateGryphon, and ATTACK only in UpdateHero.
     */
    public enum SoldierState {
        SOLDIER_HIDE,
        SOLDIER_STAND,
        SOLDIER_STANDBY,
        SOLDIER_MOVE_FORWARD,
        SOLDIER_MOVE_BACKWARD,
        SOLDIER_CHARGE,
        SOLDIER_RETREAT,
        SOLDIER_HOLD,
        SOLDIER_FOCUS,
        SOLDIER_HELLFIRE,
        SOLDIER_ATTACKGROUND,
        SOLDIER_ASSASSIN,
        SOLDIER_ATTACK,
        SOLDIER_DISAPPEAR,
        SOLDIER_GRYPHON_STOP
    }
}
