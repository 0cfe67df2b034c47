#!/usr/bin/env python3
"""Writes the world data read by LevelData, AnimationLoader and MapLoader into
src/main/resources/bin/: data.bin (global tables), level0.bin and level1.bin (records and
sequences), animation.bin (templates), map.bin (tiles). The layouts are in the class comments of
those loaders (DataOutputStream: big-endian, Java modified-UTF strings).
Run from anywhere: python3 tools/world_data.py

Decisions the loaders leave to the data (the Java code relies on them):
- Type index (= class-table index = animation index) -> class id, see TYPES below; type 5 is the
  speech-bubble face animation (class -1, never a record; LevelData.bubbleAnimation, its action =
  the bubble/face id 0..7).
- Records: origin = feet centre, y of the ground = 208 in both levels (rows 13.. solid), maps are
  640x320 (40x20 tiles). Player = record 0 (param 1 = the spark record's index, param 3 = 0).
- Level 0 record 1 = NPC, 2 = the sequence director (SceneRenderer, param 0 = camera mode 0),
  3 = spark template, 4 = grenade template (class 68). Templates (sparks, grenades, items, the
  turret, the boss binding) carry flag 2 (don't create) and an activation box off the map (OFF):
  only Actor.createActor makes them. Sequence 0 = the NPC and the director; choice 0.
- Items (34) are not placed: each crate (26) spawns its linked item record (param 4 = item index,
  param 6 = item kind 0..4 -> action 10 + 3 * kind: 10 score 50, 13 grenades, 16 health, 19 score
  100, 22 score 200; the following action is the pickup); item records carry flag 2.
- Level 0 tiles: ground rows 13..19 (code 10); drop-through (17) row 9 cols 3..7; high floor
  (17) row 5 cols 14..23 (the falling block (22) hangs under it at x 232, out of the rope's
  swing; dropping through the floor reaches its top); ladder (1) col 18 rows 5..12; block cols
  26..28 rows 10..12 with ledge corners (2) at (26,10) and (28,10); rope anchor (3) at (32,6);
  gate block (18) at (20,12). The exit and the NPC/shrine boxes are events of tools/script_data.py.
- Turret/free camera (33, level 0 record 27) is a template too: the level-0 script step "create"
  (tools/script_data.py, up at x 336..384 of the high floor) makes it (its init takes the keys);
  '#' ends it. Crate 32 drops the grenade template (68, record 4). Items have a pickup box 40 px
  tall. The bar (25) catches a jump whose body meets its box (above the bar's y, where the player
  hangs, so down lets go); the ray (24, mode 4) points down from the air; record 28 rides the
  platform (owner 17); the pole (31) stands on the high floor, its box ending above it, so down
  runs off its bottom.
- Level 1 record 9 is a battle zone (3, TrapActor.updateBattleZone): once the view's centre meets
  its box (x 240..256) the view stays within 240 px of it until enemies 7 and 8 are dead. All
  three are always active: the view may leave the zone's box, and the zone must not end before
  the enemies exist.
- PlayerActor.checkTargets keeps a platform or pad (21, 23) as the target only while the boxes
  overlap, so their collision box reaches 2 px above the drawn top the rider stands on. A crate's
  attack box is only the debris anchor (TrapActor.spawnEffect): it is 0 wide and hurts no one.
  Level 0 record 29 (53) on the high floor is pushable (0x200).
- Animation action conventions: enemies/boss 0 idle, 1 walk, 2 attack (box 2), 3 hurt, 4 death;
  player: every action 0..111 exists, attack actions (box 2) are ATTACKS below; traps as their
  TrapActor code reads them.
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "bin")

# type index: (name, class id)
TYPES = [("player", 1), ("enemy", 10), ("npc", 11), ("spark", 12), ("director", 2), ("bubble", -1),
         ("crate", 26), ("item", 34), ("platform", 21), ("block", 22), ("pad", 23), ("rotator", 24),
         ("bar", 25), ("linker", 29), ("lever", 30), ("latch", 31), ("rope", 32), ("turret", 33),
         ("grenade", 68), ("obj27", 27), ("obj28", 28), ("obj52", 52), ("obj53", 53), ("obj54", 54),
         ("obj55", 55), ("boss", 10), ("bossbind", 200), ("obj201", 201), ("obj301", 301), ("zone", 3)]
T = dict((n, i) for i, (n, c) in enumerate(TYPES))
# ActionTable: 4 death (lying), 5 hurt (red), 28 guard (cyan); every other action idles.
PLAYER_SPECIAL = {4: [5, 5, 5], 5: [4, 0], 28: [6, 6]}
ATTACKS = set([35, 36] + list(range(37, 48)) + list(range(60, 71)))
NONE = (0, 0, 0, 0)


def F(dur, colour, rect, box1=None, box2=NONE):
    return (dur, colour, rect, rect if box1 is None else box1, box2)


def anim(frames, actions):
    return (frames, actions)


def simple(colour, rect, n=1, box1=None):
    return anim([F(6, colour, rect, box1)], [[0]] * n)


BODY = (-8, -32, 8, 0)
ANIMS = {
    "player": anim([F(6, 0x3070FF, BODY, (-7, -31, 7, 0)), F(6, 0x2860E0, (-8, -31, 8, 0), (-7, -30, 7, 0)),
                    F(2, 0x70A0FF, BODY, (-7, -31, 7, 0)),
                    F(3, 0xA0C8FF, BODY, (-7, -31, 7, 0), (4, -28, 32, -8)),
                    F(3, 0xFF4040, BODY, (-7, -31, 7, 0)), F(8, 0x183880, (-16, -8, 16, 0), NONE),
                    F(6, 0x40E0E0, BODY, (-7, -31, 7, 0))],
                   [[2, 3, 3] if a in ATTACKS else PLAYER_SPECIAL.get(a, [0, 1]) for a in range(112)]),
    "enemy": anim([F(6, 0xC03030, (-8, -30, 8, 0)), F(6, 0xB02828, (-8, -29, 8, 0)),
                   F(3, 0xE05050, (-8, -30, 8, 0)), F(3, 0xFF6060, (-8, -30, 8, 0), None, (4, -24, 26, -8)),
                   F(3, 0xFFFFFF, (-8, -30, 8, 0)), F(8, 0x602020, (-14, -8, 14, 0), NONE)],
                  [[0, 1], [0, 1], [2, 3, 3], [4, 0], [5, 5, 5]] + [[0, 1]] * 11),
    "npc": anim([F(8, 0x30A040, (-8, -32, 8, 0)), F(8, 0x40B050, (-8, -31, 8, 0))], [[0, 1]] * 4),
    "spark": anim([F(2, 0xFFFF60, (-2, -2, 2, 2)), F(2, 0xFFA020, (-1, -1, 1, 1))], [[0, 1]]),
    "director": simple(0, NONE),
    "bubble": anim([F(8, c, (-20, -44, 20, 0)) for c in (0x30A040, 0x3070FF, 0xC03030, 0xE0C060)]
                   + [F(8, c, (-20, -42, 20, 0)) for c in (0x40B050, 0x4080FF, 0xD04040, 0xF0D070)],
                   [[i, i + 4] for i in range(4)] * 2),
    "crate": anim([F(6, 0xA07040, (-12, -24, 12, 0)), F(2, 0xFF8060, (-12, -24, 12, 0)),
                   F(3, 0x806030, (-12, -16, 12, 0), NONE, (4, -20, 4, -12)),
                   F(3, 0x604020, (-12, -8, 12, 0), NONE, (4, -12, 4, -4))],
                  [[0], [0], [1, 0, 1], [0], [2, 3, 3]]),
    "item": anim([F(4, c, (-6, -12, 6, 0), (-10, -40, 10, 0)) for c in (0xFFE020, 0x206020, 0xFF2020, 0xFF9020, 0xFFFFFF)]
                 + [F(2, c, (-3, -20, 3, -14), NONE) for c in (0xFFE020, 0x206020, 0xFF2020, 0xFF9020, 0xFFFFFF)],
                 [[0]] * 10 + sum([[[k], [5 + k, 5 + k, 5 + k], [k]] for k in range(5)], []) + [[0]]),
    "platform": simple(0x906030, (-24, -8, 24, 0), box1=(-24, -10, 24, 0)),
    "block": anim([F(6, 0x8080A0, (-16, -32, 16, 0)), F(2, 0x9090B0, (-15, -32, 17, 0)),
                    F(2, 0x9090B0, (-17, -32, 15, 0))], [[0], [1, 2], [0]]),
    "pad": anim([F(6, 0xE0E040, (-12, -6, 12, 0), (-12, -8, 12, 0)),
                 F(3, 0xFFFF80, (-12, -3, 12, 0), (-12, -5, 12, 0))], [[0], [1, 1, 0]]),
    "rotator": anim([F(6, 0xA02060, (-8, -16, 8, 0)), F(3, 0xFF40A0, (-8, -16, 8, 0))], [[0], [0], [1, 1, 1], [0]]),
    "bar": simple(0x8040C0, (-8, -4, 8, 0)),
    "linker": anim([F(4, 0x607080, (-16, -8, 16, 0), None, (-8, -40, 8, -8)),
                    F(4, 0x8090A0, (-16, -6, 16, 0), None, (-8, -38, 8, -6))], [[0, 1]] * 5),
    "lever": anim([F(4, 0xC0A000, (-6, -20, -2, 0)), F(4, 0xE0C000, (-2, -20, 2, 0)),
                   F(4, 0xC0A000, (2, -20, 6, 0))], [[0], [0, 1, 2], [2], [2, 1, 0], [1], [1, 1], [1], [1, 1]]),
    "latch": simple(0xFFE040, (-3, -8, 3, 0)),
    "rope": anim([F(6, 0xD0B080, (-1, 0, 1, 24), (-8, 0, 8, 24))], [[0]]),  # one 24-px link
    "turret": simple(0xFF0000, (-6, -6, 6, 6)),
    "grenade": anim([F(4, 0x305030, (-3, -6, 3, 0)), F(3, 0xFF8000, (-16, -32, 16, 0), NONE, (-16, -32, 16, 0))],
                    [[0]] * 76 + [[0], [1, 1, 1]]),
    "boss": anim([F(6, 0x801010, (-24, -64, 24, 0)), F(6, 0x701010, (-24, -62, 24, 0)),
                  F(3, 0xC02020, (-24, -64, 24, 0), None, (8, -48, 56, -16)), F(3, 0xFFFFFF, (-24, -64, 24, 0)),
                  F(8, 0x400808, (-32, -12, 32, 0), NONE)],
                 [[0, 1], [0, 1], [2, 2, 2], [3, 0], [4, 4, 4]] + [[0, 1]] * 11),
    "bossbind": simple(0, NONE),
    "zone": simple(0, NONE),
    "obj201": simple(0xC06080, (-12, -12, 12, 12), 4),
    "obj301": simple(0x60C080, (-12, -12, 12, 12), 4),
}
for n, c in zip(("obj27", "obj28", "obj52", "obj53", "obj54", "obj55"),
                (0x50A0A0, 0xA0A050, 0xA050A0, 0x5050C0, 0xC05050, 0x50C050)):
    ANIMS[n] = simple(c, (-10, -20, 10, 0), 4)

G = 208  # ground y: top of tile row 13


def rec(type_, x, y, flags=8, facing=1, owner=-1, hp=0, dmg=0, action=0, depth=5, box=None, params=()):
    box = box or (x - 48, y - 64, x + 48, y + 16)
    return [T[type_], depth, flags, facing, owner, hp, dmg, action, x, y] + list(box) + [len(params)] + list(params)


WHOLE = (0, 0, 640, 320)
OFF = (-32, -32, -16, -16)  # never meets the view: a template only Actor.createActor makes
SPARK0, ITEM0 = 3, 12
LEVEL0 = [
    rec("player", 48, G, 4 | 8, depth=10, hp=100, dmg=10, box=WHOLE, params=(0, SPARK0, 0, 0)),  # 0
    rec("npc", 136, G, params=(0,)),                                                    # 1 NPC
    rec("director", 136, 128, 0, depth=-1, box=WHOLE, params=(0,)),                     # 2 director
    rec("spark", 0, 0, 2 | 8, depth=15, box=OFF),                                     # 3 spark
    rec("grenade", 0, 0, 2 | 8, depth=12, dmg=40, action=76, box=OFF),                # 4 grenade
    rec("enemy", 360, G, 8 | 0x10, -1, hp=30, dmg=5, depth=8, params=(0, SPARK0)),      # 5
    rec("enemy", 500, G, 8 | 0x10, -1, hp=30, dmg=5, depth=8, params=(0, SPARK0)),      # 6
] + [rec("crate", 184 + 24 * k, G, 8 | 0x10, hp=10, depth=4, params=(10, 1, 0, 0, ITEM0 + k, 0, k))
     for k in range(5)] + [                                                             # 7-11
    rec("item", 184 + 24 * k, G, 2 | 8, depth=12, action=10 + 3 * k, box=OFF, params=(-1,))
    for k in range(5)] + [                                                              # 12-16
    rec("platform", 320, 176, params=(0, 2, 64, 3, 20)),                                # 17
    rec("block", 232, 160, params=(0, 3, 0)),                                          # 18
    rec("pad", 544, G),                                                                 # 19
    rec("rotator", 560, 112, action=1, params=(4, 0, 0, 0, 0, 0, 5, 5, 0)),              # 20
    rec("bar", 584, 168, box=(568, 120, 600, 136)),                                 # 21 bar
    rec("linker", 440, 160, params=(23,)),                                              # 22
    rec("obj27", 440, 120, 4 | 8),                                                      # 23 (linked)
    rec("lever", 592, G),                                                               # 24
    rec("latch", 232, 64, box=(224, 24, 240, 64)),                                      # 25
    rec("rope", 520, 112, box=(504, 112, 536, 184), params=(1,)),                       # 26
    rec("turret", 320, 160, 2 | 8, depth=20, box=OFF),                                # 27
    rec("obj28", 336, 168, owner=17),                                                   # 28 rides 17
    rec("obj53", 264, 80, 8 | 0x200),                                                   # 29 pushable
    rec("obj54", 336, 80),                                                              # 30
    rec("obj55", 360, 80),                                                              # 31
    rec("crate", 24, G, 8 | 0x10, hp=10, depth=4, params=(10, 1, 0, 0, 4, 0, 0)),       # 32 grenade
]
LEVEL0_SEQUENCES = [(60, [(1, [(0, 1, 1, 0), (40, 0, 0, 0)]), (2, [(0, 0, 2, 0), (30, 0, 0, 0)])])]

LEVEL1 = [
    rec("player", 48, G, 4 | 8, depth=10, hp=100, dmg=10, box=WHOLE, params=(0, 2, 0, 0)),      # 0
    rec("boss", 480, G, 8, -1, hp=60, dmg=10, depth=8, params=(0, 2)),                  # 1 boss
    rec("spark", 0, 0, 2 | 8, depth=15, box=OFF),                                     # 2 spark
    rec("bossbind", 0, 0, 2, depth=-1, box=OFF, params=(1,)),                         # 3 binding
    rec("obj52", 440, 160, owner=1),                                                    # 4
    rec("obj201", 520, 160, owner=1, hp=20),                                            # 5
    rec("obj301", 480, 120, owner=1, hp=20),                                            # 6
    rec("enemy", 300, G, 4 | 8, hp=30, dmg=5, depth=8, params=(0, 2)),                  # 7
    rec("enemy", 380, G, 4 | 8, hp=30, dmg=5, depth=8, params=(0, 2)),                  # 8
    rec("zone", 248, G, 4, depth=-1, box=(240, 0, 256, 320), params=(0, 0, 0, 0, 1, 1, 7, 8, -1, -1)),  # 9
]


def level_map(level):
    rows = [[0] * 40 for _ in range(20)]
    for r in range(13, 20):
        rows[r] = [10] * 40
    if level == 0:
        for c in range(3, 8):
            rows[9][c] = 17          # drop-through platform, y 144
        for c in range(14, 24):
            rows[5][c] = 17          # high floor, y 80
        for r in range(5, 13):
            rows[r][18] = 1          # ladder, x 288
        for r in range(10, 13):
            rows[r][26:29] = [10, 10, 10]  # block x 416..464, top y 160
        rows[10][26] = rows[10][28] = 2    # ledge corners
        rows[6][32] = 3                    # rope anchor above x 520, y 112
        rows[12][20] = 18                  # gate block x 320..336 (a script may clear it)
    return 0x4080C0 if level == 0 else 0x302040, rows


def utf(s):
    """Java modified UTF-8: NUL as C0 80, characters beyond the BMP as surrogate pairs."""
    b = bytearray()
    u = s.encode("utf-16-be")
    for c in struct.unpack(">%dH" % (len(u) // 2), u):
        if 0 < c < 0x80:
            b.append(c)
        elif c < 0x800:
            b += bytes([0xC0 | c >> 6, 0x80 | c & 0x3F])
        else:
            b += bytes([0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F])
    return struct.pack(">H", len(b)) + bytes(b)


def shorts(a, counted=True):
    return (struct.pack(">h", len(a)) if counted else b"") + struct.pack(">%dh" % len(a), *a)


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def main():
    os.makedirs(OUT, exist_ok=True)
    d = shorts([c for n, c in TYPES]) + struct.pack(">h", T["bubble"])
    styles = [(0, 0), (1, 0), (2, 0), (3, 2)]
    d += struct.pack(">h", len(styles)) + b"".join(struct.pack(">hh", *s) for s in styles)
    choices = [("你愿意帮助我们吗？", [], ["愿意", "不愿意"])]
    d += struct.pack(">h", len(choices))
    for text, signs, options in choices:
        d += utf(text) + shorts(signs) + struct.pack(">h", len(options)) + b"".join(utf(o) for o in options)
    write("data.bin", d + struct.pack(">i", 0))

    levels = [(LEVEL0, LEVEL0_SEQUENCES), (LEVEL1, [])]
    for i, (records, seqs) in enumerate(levels):
        data = [v for r in records for v in r]
        b = struct.pack(">h", len(records)) + shorts(data) + struct.pack(">h", len(seqs))
        for length, actors in seqs:
            b += struct.pack(">hh", length, len(actors))
            for idx, steps in actors:
                b += struct.pack(">h", idx) + shorts([v for s in steps for v in s])
        write("level%d.bin" % i, b)

    used = [sorted(set([r[0] for r in records] + [T["bubble"]])) for records, s in levels]
    a = struct.pack(">h", len(used)) + b"".join(shorts(u) for u in used) + struct.pack(">h", len(TYPES))
    for name, cls in TYPES:
        frames, actions = ANIMS[name]
        a += struct.pack(">h", len(frames))
        for dur, colour, rect, box1, box2 in frames:
            a += struct.pack(">hi", dur, colour) + shorts(list(rect) + list(box1) + list(box2), False)
        a += struct.pack(">h", len(actions))
        for act in actions:
            a += struct.pack(">b%db" % len(act), len(act), *act)
    write("animation.bin", a)

    m = struct.pack(">h", len(levels))
    for i in range(len(levels)):
        bg, rows = level_map(i)
        m += struct.pack(">ihh", bg, len(rows[0]), len(rows)) + bytes(v for r in rows for v in r)
    write("map.bin", m)


if __name__ == "__main__":
    main()
