/*
 * Animates one projectile or pickup at a time for the main game layer: arrows, catapult stones and
 * magic balls aimed at an enemy, the enemy hero or a ground point, plus rising items pulled toward
 * a fixed castle point. The constructor preloads one hidden sprite per item type and an explosion
 * sprite. show picks the sprite, solves the arc toward the target and chooses a MovingState.
 * update then takes the elapsed time dt, moves the sprite according to that state and sends every
 * move through setPosition, which may strike the enemy castle. When an item passes its target x,
 * update applies damage to the layer's enemies and hides the item, and hide returns the state to
 * MOVING_STATE_NONE so the item can be shown again.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import com.fenbenia.AvatarOfWar.Define;
import com.fenbenia.AvatarOfWar.GameDataControl;
import com.fenbenia.AvatarOfWar.MainGameLayer;
import com.fenbenia.AvatarOfWar.MainGameLogic;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class MovingItem {
    /**
     * Horizontal speed in units per second for every flying state; show also divides the
     * horizontal distance by it to get the flight time.
     */
    static final float forwardSpeed = 400.0f;
    /**
     * Rising speed in FLOW_UP, and also the height the item must climb above its start before
     * ABSORB begins, which takes about one second.
     */
    static final float upSpeed = 20.0f;
    /**
     * Coefficient of the t² term in every arc, y = startY + v*t - 150*t². With v = 150
     * (SHOOT_ARROW, THROW_STONE), the item peaks 37.5 above its start at t = 0.5 and is back at
     * start height at t = 1.
     */
    static final float upSpeed2 = 150.0f;
    /**
     * In ABSORB the fraction of the path covered is 10*t², so the item reaches castlePoint at t =
     * sqrt(0.1), about 0.316 s.
     */
    static final float Accel = 10.0f;
    static final float rotSpeed = 360.0f;

    static final CGPoint castlePoint = CGPoint.ccp(90, 180);

    /**
     * These values index _itemInstance and the image array in the constructor, so they must stay
     * within 0..3.
     */
    public static final int MOVING_ITEM_ARROW = 0;
    public static final int MOVING_ITEM_STONE = 1;
    public static final int MOVING_ITEM_RIGHT_ARROW = 2;
    public static final int MOVING_ITEM_BALL = 3;
    public static final int MOVING_ITEM_COUNT = 4;

    /**
     * One sprite per type, reused for every shot, so a MovingItem carries only one flight at a
     * time.
     */
    CDESprite[] _itemInstance = new CDESprite[4];
    /**
     * The sprite of the current type, assigned in show; hide and setPosition need show to have run
     * first.
     */
    CDESprite _objectInstance;
    /**
     * Shared by stone hits on the castle and on the ground; explodeAnimationEnd hides it again.
     */
    CDESprite _explodeInstance;

    int type;
    CGPoint _startPos = CGPoint.zero();
    CGPoint _moveDir;
    CGPoint _targetPos = CGPoint.zero();
    /**
     * Seconds since the current flight phase began; show, hide and the FLOW_UP to ABSORB switch
     * reset it to 0.
     */
    float _interval = 0.0f;

    /**
     * Values of -1 or below aim at a ground point, 999 aims at the enemy hero, and any other value
     * is passed to _layer.GetEnemy.
     */
    int _targetId;

    /**
     * Initial upward speed, solved in show so that the arc lands on _targetPos.y.
     */
    float _speed;

    MainGameLayer _layer;

    public enum MovingState {
        MOVING_STATE_NONE,
        MOVING_STATE_FLOW_UP,
        MOVING_STATE_ABSORB,
        MOVING_STATE_SHOOT_ARROW,
        MOVING_STATE_SHOOT_BALL,
        MOVING_STATE_THROW_STONE,

        //new moving item
        MOVING_STATE_ARROW_TARGET,
        MOVING_STATE_STONE_TARGET,

        //fadeout
        MOVING_STATE_WAITING,
    }

    public MovingState state = MovingState.MOVING_STATE_NONE;

    /**
     * All sprites go into layer.gameNode at z-order 300 and start hidden.
     */
    public MovingItem(MainGameLayer layer) {
        String[] img = {"arrow", "stone", "arrow", "magicball_2"};
        for (int i = 0; i < 4; i++) {
            _itemInstance[i] = CDESprite.sprite_2(img[i]);
            layer.gameNode.addChild(_itemInstance[i], 300);
            _itemInstance[i].setVisible(false);
        }

        _explodeInstance = CDESprite.sprite_2("stone_01");
        _explodeInstance.setVisible(false);
        layer.gameNode.addChild(_explodeInstance, 300);

        _layer = layer;
    }

    public void hide() {
        // Stopping actions also cancels any pending fade or scale whose CCCallFunc would call hide
        // later.
        _objectInstance.stopAllActions();
        _interval = 0.0f;
        _objectInstance.setVisible(false);
        state = MovingState.MOVING_STATE_NONE;

    }

    /**
     * show aborts through hide when the chosen target is dead or lies left of pos. Otherwise the
     * target is jittered, the flight time and initial vertical speed are solved, and a flying
     * state is set.
     */
    public void show(int itemType, CGPoint pos, int targetId) {
        _interval = 0.0f;

        type = itemType;
        _objectInstance = _itemInstance[itemType];
        _objectInstance.setVisible(true);
        _objectInstance.setScale(1.0f);
        _objectInstance.setOpacity(255);

        _objectInstance.setPosition(pos);
        _objectInstance.setRotation(0.0f);

        _startPos = pos;

        _targetId = targetId;

        // Remainders of Define.rand() by 10, added to the target afterwards as jitter.
        int randX = Define.rand() % 10;
        int randY = Define.rand() % 10;

        // row picks one of ten ground heights for a ground target: 60, 65, up to 105.
        int row = Define.rand() % 10;

        float diffY = row * 5 + 60;
        // If diffY is more than 100 above the start height, it is replaced by a height 100 below
        // the start.
        if (diffY > 110.0f)
        {
            diffY = 110.0f;
        }
        else if (diffY - _startPos.y > 100.0f)
        {
            diffY = _startPos.y - 100.0f;
        }

        // A ground target (id below 0) uses the double-tap x, or Define.MAP_FULL_WIDTH when that x
        // is 0 or less, together with height diffY.
        if (_targetId > -1) {
            EnemyLayer Target;
            if (_targetId == 999) {
                Target = _layer.GetEnemyHero();
                _targetPos = _layer.GetEnemyHeroPosition();
            } else {
                Target = _layer.GetEnemy(_targetId);
                _targetPos = Target.GetPosition();
            }

            // A dead target cancels the shot before it flies.
            if (Target.GetHP() <= 0.0f) {
                hide();
                return;
            }
        } else {
            // final target is double tap point
            if (_layer.DoubleTapPosition.x <= 0.0f)
                _targetPos = CGPoint.ccp(Define.MAP_FULL_WIDTH, diffY);
            else
                _targetPos = CGPoint.ccp(_layer.DoubleTapPosition.x, diffY);
        }

        // A target behind the shooter cancels the shot too.
        if (_targetPos.x < pos.x) {
            hide();
            return;
        }

        // The jitter is added after the behind-the-shooter check, so it can move the target up to
        // 9 units on each axis.
        _targetPos = CGPoint.ccp(_targetPos.x + randX, _targetPos.y + randY);

        // The sprite moves 400 units per second horizontally, so it reaches the target x after
        // this time; for example, a distance of 400 gives 1 s.
        float timeDiff = Math.abs(_targetPos.x - pos.x) / forwardSpeed;
        // This solves startY + v*t - 150*t² = targetY for v. For example, t = 1 and a drop of 20
        // give v = (-20 + 150) / 1 = 130, so y(1) = start + 130 - 150 = start - 20.
        _speed = (float) ((_targetPos.y - _startPos.y + upSpeed2 * Math.pow(timeDiff, 2.0f)) / timeDiff);

        // update reads the sign of _moveDir.x to choose the horizontal direction and to detect
        // when the item has passed the target.
        _moveDir = CGPoint.ccpSub(_targetPos, _startPos);

        // MOVING_ITEM_RIGHT_ARROW gets no state here, so it keeps whatever state the item already
        // had.
        if (type == MOVING_ITEM_ARROW)
            state = MovingState.MOVING_STATE_ARROW_TARGET;
        else if (type == MOVING_ITEM_BALL)
            state = MovingState.MOVING_STATE_SHOOT_BALL;
        else if (type == MOVING_ITEM_STONE)
            state = MovingState.MOVING_STATE_STONE_TARGET;


        _objectInstance.setRotation(0.0f);
    }

    /**
     * Called by name through CCCallFunc, so renaming it would break the explosion sequence.
     */
    public void explodeAnimationEnd() {
        _explodeInstance.setVisible(false);
    }

    /**
     * Every move passes through here. Arrows and stones that pass x 1350, and balls that pass x
     * 1400, hit the enemy castle while its HP is above 0. Damage is the soldier power at the
     * player's upgrade level.
     */
    void setPosition(CGPoint p) {
        MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
        if (type == MOVING_ITEM_ARROW) {
            int Level = logic.GetSkillLevel(Define.UpgradeItem.UPGRADE_ARCHER);
            float Damage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_ARCHER, Level, Define.SoldierAbility.SOLDIER_POWER);

            if (p.x > 1350 && logic.EnemyCastleHP > 0.0f) {
                logic.AttackEnemyCastle(Damage);
                // hide sets the state to MOVING_STATE_NONE, which stops update from moving this
                // item further.
                hide();
            }
        } else if (type == MOVING_ITEM_STONE) {
            int Level = logic.GetSkillLevel(Define.UpgradeItem.UPGRADE_CATAPULT);
            float Damage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_CATAPULT, Level, Define.SoldierAbility.SOLDIER_POWER);

            if (p.x > 1350 && logic.EnemyCastleHP > 0.0f) {
                logic.AttackEnemyCastle(Damage);
                hide();

                _explodeInstance.setVisible(true);
                _explodeInstance.setPosition(p);
                _explodeInstance.runAction(CCSequence.actions(CCAnimate.action(EffectAnimation.getStoneAnimation()), CCCallFunc.action(this, "explodeAnimationEnd")));
            }

        } else if (type == MOVING_ITEM_BALL) {
            int Level = logic.GetSkillLevel(Define.UpgradeItem.UPGRADE_MAGE);
            float Damage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_MAGE, Level, Define.SoldierAbility.SOLDIER_POWER);

            // MOVING_STATE_WAITING has no branch in update, so the ball stays in place while it
            // grows to twice its size and fades over 0.3 s, and then the "hide" callback ends it.
            if (p.x > 1400 && logic.EnemyCastleHP > 0.0f) {
                logic.AttackEnemyCastle(Damage);
                state = MovingState.MOVING_STATE_WAITING;

                _objectInstance.runAction(CCScaleTo.action(0.3f, 2.0f));
                _objectInstance.runAction(CCFadeOut.action_3(0.3f));
                _objectInstance.runAction(CCSequence.actions(CCDelayTime.action_3(0.3f), CCCallFunc.action(this, "hide")));
            }
        }
        // This runs even after a castle hit, so the hidden or fading sprite is still placed at p.
        _objectInstance.setPosition(p);
    }

    public void update(float dt) {

        // Define.rand() % 10 / 100 uses integer division, and any remainder from -9 to 9 divided
        // by 100 gives 0, so _interval grows by exactly dt.
        _interval += dt - Define.rand() % 10 / 100;
        MainGameLogic logic = MainGameLogic.sharedMainGameLogic();

        if (state == MovingState.MOVING_STATE_FLOW_UP) {
            float y = _objectInstance.getPosition().y + upSpeed * dt;
            setPosition(CGPoint.ccp(_objectInstance.getPosition().x, y));

            // When the rise passes upSpeed units above the start, ABSORB begins from the current
            // point with the clock reset to 0.
            if (y > _startPos.y + upSpeed) {
                state = MovingState.MOVING_STATE_ABSORB;
                _interval = 0.0f;
                _startPos = CGPoint.ccp(_objectInstance.getPosition().x, y);
                _moveDir = CGPoint.ccpSub(castlePoint, _startPos);
            }
        } else if (state == MovingState.MOVING_STATE_ABSORB) {
            // pos = start + moveDir * 10*t², accelerating along the straight line to castlePoint.
            CGPoint pos = CGPoint.ccpAdd(_startPos, CGPoint.ccpMult(_moveDir, (float) (Accel * Math.pow(_interval, 2.0f))));
            setPosition(pos);

            CGPoint tmp = CGPoint.ccpSub(castlePoint, pos);
            // Both components of the remaining gap have flipped sign against _moveDir, meaning the
            // item has overshot castlePoint, so it snaps back onto castlePoint.
            if (tmp.x * _moveDir.x < 0 && tmp.y * _moveDir.y < 0) {
                setPosition(castlePoint);

                state = MovingState.MOVING_STATE_WAITING;

                // The item shrinks and fades over 0.3 s, and then CCCallFunc calls hide by name.
                _objectInstance.runAction(CCScaleTo.action(0.3f, 0.0f));
                _objectInstance.runAction(CCFadeOut.action_3(0.3f));
                _objectInstance.runAction(CCSequence.actions(CCDelayTime.action_3(0.3f), CCCallFunc.action(this, "hide")));
            }
        } else if (state == MovingState.MOVING_STATE_SHOOT_ARROW) {
            // SHOOT_ARROW travels leftward and uses the fixed 150 arc rather than _speed.
            float x = _objectInstance.getPosition().x - forwardSpeed * dt;
            float y = (float) (_startPos.y + upSpeed2 * _interval - upSpeed2 * Math.pow(_interval, 2.0));
            CGPoint pos = CGPoint.ccp(x, y);

            // Rotation follows the direction from the old point to the new one: ccpToAngle gives
            // radians, which are converted to degrees and negated for setRotation.
            float rot = (float) (CGPoint.ccpToAngle(CGPoint.ccpSub(_objectInstance.getPosition(), pos)) * 180.0f / Math.PI);
            _objectInstance.setRotation(-rot);
            setPosition(CGPoint.ccp(x, y));

        } else if (state == MovingState.MOVING_STATE_SHOOT_BALL) {
            // The ball flies level at the start height and only moves horizontally.
            float x = _objectInstance.getPosition().x + (_moveDir.x > 0 ? 1 : -1) * (forwardSpeed * dt);
            float y = _objectInstance.getPosition().y;

            CGPoint pos = CGPoint.ccp(x, y);
            setPosition(pos);

            CGPoint tmp = CGPoint.ccpSub(_targetPos, pos);
            // The remaining x gap changes sign once the item has crossed the target x; this check
            // does not look at y.
            if (tmp.x * _moveDir.x < 0) {
                hide();

                if (_targetId > -1) {
                    EnemyLayer enemy;
                    if (_targetId == 999)
                        enemy = _layer.GetEnemyHero();
                    else
                        enemy = _layer.GetEnemy(_targetId);

                    int Level = logic.GetSkillLevel(Define.UpgradeItem.UPGRADE_MAGE);
                    float AttackDamage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_MAGE, Level, Define.SoldierAbility.SOLDIER_POWER);

                    // The range test is one-sided, so an enemy at or behind the impact x always
                    // qualifies. Gryphons and disappearing enemies are never hurt by the ball.
                    if (enemy.GetHP() > 0.0f && enemy.GetType() != Define.SoldierType.SOLDIER_TYPE_GRYPHON && enemy.GetPosition().x - pos.x <= Define.MagicBallRange && enemy.state != EnemyLayer.EnemyState.ENEMY_DISAPPEAR) {
                        if (enemy.GetType() == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
                            // An assassin that is attacking or moving forward takes no damage.
                            if (enemy.state != EnemyLayer.EnemyState.ENEMY_ATTACK && enemy.state != EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD)
                                enemy.hurt(AttackDamage);
                        } else
                            enemy.hurt(AttackDamage);
                    }
                }
            }
        } else if (state == MovingState.MOVING_STATE_THROW_STONE) {
            // THROW_STONE travels rightward along the fixed 150 arc, with no target check, so only
            // a castle hit in setPosition ends it.
            float x = _objectInstance.getPosition().x + forwardSpeed * dt;
            float y = (float) (_startPos.y + upSpeed2 * _interval - upSpeed2 * Math.pow(_interval, 2.0f));

            setPosition(CGPoint.ccp(x, y));
        } else if (state == MovingState.MOVING_STATE_ARROW_TARGET) {
            float x = _objectInstance.getPosition().x + (_moveDir.x > 0 ? 1 : -1) * forwardSpeed * dt;
            // The same arc as in show, using the solved _speed, so y reaches _targetPos.y just as
            // x reaches _targetPos.x.
            float y = (float) (_startPos.y + _speed * _interval - upSpeed2 * Math.pow(_interval, 2.0));
            CGPoint pos = CGPoint.ccp(x, y);

            float rot = (float) (CGPoint.ccpToAngle(CGPoint.ccpSub(_objectInstance.getPosition(), pos)) * 180.0f / Math.PI);
            _objectInstance.setRotation(-rot);
            setPosition(pos);

            CGPoint tmp = CGPoint.ccpSub(_targetPos, pos);
            if (tmp.x * _moveDir.x < 0) {
                hide();

                if (_targetId > -1) {
                    EnemyLayer enemy;
                    if (_targetId == 999)
                        enemy = _layer.GetEnemyHero();
                    else
                        enemy = _layer.GetEnemy(_targetId);

                    int Level = logic.GetSkillLevel(Define.UpgradeItem.UPGRADE_ARCHER);
                    float AttackDamage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_ARCHER, Level, Define.SoldierAbility.SOLDIER_POWER);

                    // Unlike the ball, the arrow can also hurt gryphons; the range test is
                    // likewise one-sided.
                    if (enemy.GetHP() > 0.0f && enemy.state != EnemyLayer.EnemyState.ENEMY_DISAPPEAR && enemy.GetPosition().x - pos.x <= Define.ArrowRange) {
                        if (enemy.GetType() == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
                            if (enemy.state != EnemyLayer.EnemyState.ENEMY_ATTACK && enemy.state != EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD)
                                enemy.hurt(AttackDamage);
                        } else
                            enemy.hurt(AttackDamage);
                    }
                }
            }
        } else if (state == MovingState.MOVING_STATE_STONE_TARGET) {
            float x = _objectInstance.getPosition().x + (_moveDir.x > 0 ? 1 : -1) * (forwardSpeed * dt);
            float y = (float) (_startPos.y + _speed * _interval - upSpeed2 * Math.pow(_interval, 2.0f));

            CGPoint pos = CGPoint.ccp(x, y);
            float rot = (float) (CGPoint.ccpToAngle(CGPoint.ccpSub(_objectInstance.getPosition(), pos)) * 180.0f / Math.PI);
            _objectInstance.setRotation(-rot);

            setPosition(pos);

            CGPoint tmp = CGPoint.ccpSub(_targetPos, pos);
            // The stone lands on passing the target x, and it hurts and stuns the enemy hero or at
            // most one soldier.
            if (tmp.x * _moveDir.x < 0) {
                int Level = logic.GetSkillLevel(Define.UpgradeItem.UPGRADE_CATAPULT);
                float AttackDamage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_CATAPULT, Level, Define.SoldierAbility.SOLDIER_POWER);

                EnemyLayer EnemyHero = _layer.GetEnemyHero();
                // The enemy hero is checked first and must be within StoneRange on either side of
                // the impact.
                if (EnemyHero.GetHP() > 0.0f && _layer.GetEnemyHeroState() != EnemyLayer.EnemyState.ENEMY_DISAPPEAR && (EnemyHero.GetPosition().x) - pos.x <= Define.StoneRange && pos.x - (EnemyHero.GetPosition().x) <= Define.StoneRange) {
                    EnemyHero.hurt(AttackDamage);
                    EnemyHero.isFaint = true;
                } else {
                    // Otherwise, only the first eligible soldier in index order is hurt, and the
                    // loop then breaks. An assassin that is attacking or moving forward is
                    // skipped, and the search continues.
                    for (int i = 0; i < Define.MAX_SOLDIER_COUNT; i++) {
                        EnemyLayer enemy = _layer.GetEnemy(i);
                        if (enemy.GetHP() > 0.0f && enemy.state != EnemyLayer.EnemyState.ENEMY_DISAPPEAR && (enemy.GetPosition().x) - pos.x <= Define.StoneRange) {
                            if (enemy.GetType() == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) {
                                if (enemy.state != EnemyLayer.EnemyState.ENEMY_ATTACK && enemy.state != EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD) {
                                    enemy.hurt(AttackDamage);
                                    enemy.isFaint = true;
                                    break;
                                }
                            } else {
                                enemy.hurt(AttackDamage);
                                enemy.isFaint = true;
                                break;
                            }

                        }
                    }
                }
                // The item is hidden before the explosion animation and the rock sound start at
                // the impact point.
                hide();

                _explodeInstance.setVisible(true);
                _explodeInstance.setPosition(pos);
                _explodeInstance.runAction(CCSequence.actions(CCAnimate.action(EffectAnimation.getStoneAnimation()), CCCallFunc.action(this, "explodeAnimationEnd")));

                SoundMgr.sharedSoundMgr().playSound(Define.SE_Rock);
            }
        }
    }
}
