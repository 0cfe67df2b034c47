#!/usr/bin/env python3
"""Writes src/main/resources/bin/events.bin: the level events, dialog texts and signs, item
descriptions and event flag types that WorldManager reads (its class comment gives the layout).
Run from the repository root: python3 tools/script_data.py"""
import os
import struct

from world_data import G, shorts, utf

# Level actor indexes, positions (pixels) and tiles; they must match tools/world_data.py (maps
# 640x320, ground y 208, level 0: player 48, NPC 136, ladder x 288, aim lock box x 568..600).
NPC = 1            # level 0: the NPC (class 11)
DIRECTOR = 2       # level 0: the sequence's director record (param 0 = camera mode)
SEQUENCE = 0       # level 0: LevelData sequence played by the NPC event
CHOICE = 0         # LevelData choice entry asked by the NPC
H = 32767                            # boxes are whole columns: y 0..H
NPC_BOX = (96, 0, 176, H)            # level 0: pressing up here talks to the NPC
PAN_TO = (520, 160)                  # level 0: camera centre the pan shows
TILE = (8, 9, 0, 17)                 # level 0: tx, ty, layer, value: the NPC's "yes" lays a plank
SHRINE_BOX = (240, 0, 288, H)        # level 0: standing here and pressing up opens attributes
EXIT0_BOX = (616, 0, 640, H)         # level 0: exit to level 1
SPAWN1 = (48, G, 1)                  # level 1: spawn x, y, direction from level 0
EXIT1_BOX = (0, 0, 16, H)            # level 1: exit back to level 0
SPAWN0 = (600, G, -1)                # level 0: spawn x, y, direction coming back
ITEM = 0                             # item whose description the attributes screen scrolls
PLAY_SEQ_BOX = (304, 0, 336, 96)     # level 0: up here on the high floor plays the sequence in play
TURRET_BOX = (336, 0, 384, 96)       # level 0: up here on the high floor takes the free camera
TURRET = (27, 360, 48)               # level 0: its template record and where it appears

# Event flags: index -> type (1 kept, 2 cleared on every level entry).
F_NPC, F_SHRINE, F_BOSS = 0, 1, 2
FLAG_TYPES = [1, 2, 1]

ITEMS = ["手雷", "按0键防御时消耗一颗，拾取手雷可补充十颗。"]

(END, DIALOG, CHOICE_OP, IF_CHOICE, PAN, SEQ, MOVE, WAIT, FLAG, MAP, LEVEL, BONUS, SCREEN, PLAY_SEQ,
 CREATE) = range(15)
ARGS = [0, 5, 1, 3, 3, 2, 5, 3, 2, 4, 5, 0, 2, 2, 3]

# Dialog sign types: 0 line break, 1 face frame (argument - 1), 2 text style, 3 plain style.
# Events: ((kind, x0, y0, x1, y1, flag), steps); kind 0 walk in, 1 up pressed in the box, 2 boss
# beaten. A step is (opcode, arguments...); a string in the steps is a label, as an argument a jump.
LEVELS = [
    {  # level 0
        "texts": [
            ("老乡：你总算来了！鬼子占了村子，把乡亲们都关在村东头。我在这里等了你三天三夜，"
             "就盼着有人能帮帮我们。", [(0, 1, 1), (3, 0, 0)]),
            ("太好了！我去把路打开，你看那边，鬼子就在村东头。", [(0, 1, 2), (16, 2, 1), (18, 3, 0)]),
            ("唉，那我再想想别的办法吧。", [(0, 1, 1)]),
            ("你在神像前感到一股力量。", []),
        ],
        "events": [
            ((1,) + NPC_BOX + (F_NPC,), [
                (DIALOG, NPC, 0, 0, 0, 0),
                (CHOICE_OP, CHOICE),
                (IF_CHOICE, CHOICE, 0, "no"),
                (DIALOG, NPC, 0, 1, 1, 1),
                (MAP,) + TILE,
                (PAN,) + PAN_TO + (2560,),
                (PAN, -1, -1, 2560),
                (SEQ, SEQUENCE, DIRECTOR),
                (MOVE, NPC, 40, 0, 512, 1),
                (WAIT, NPC, 15, 0),
                (END,),
                "no",
                (DIALOG, NPC, 0, 0, 0, 2),
                (FLAG, F_NPC, 0),  # up asks again
                (END,),
            ]),
            ((1,) + SHRINE_BOX + (F_SHRINE,), [
                (DIALOG, -1, 1, 0, -1, 3),
                (SCREEN, 20, ITEM),
            ]),
            ((0,) + EXIT0_BOX + (-1,), [(LEVEL, 1) + SPAWN1 + (0,)]),
            ((1,) + PLAY_SEQ_BOX + (-1,), [(PLAY_SEQ, SEQUENCE, DIRECTOR), (END,)]),
            ((1,) + TURRET_BOX + (-1,), [(CREATE,) + TURRET, (END,)]),
        ],
    },
    {  # level 1
        "texts": [("鬼子头目被消灭了，乡亲们得救了！", [])],
        "events": [
            ((2, 0, 0, 0, 0, F_BOSS), [
                (BONUS,),
                (DIALOG, -1, 1, 0, -1, 0),
                (SCREEN, 28, -1),
            ]),
            ((0,) + EXIT1_BOX + (-1,), [(LEVEL, 0) + SPAWN0 + (0,)]),
        ],
    },
]


def steps(script):
    """Flattens the steps; a string is a label and a string argument jumps to it."""
    labels, pos = {}, 0
    for st in script:
        if isinstance(st, str):
            labels[st] = pos
        else:
            assert len(st) == 1 + ARGS[st[0]], st
            pos += len(st)
    return [labels[v] if isinstance(v, str) else v for st in script if not isinstance(st, str)
            for v in st]


def main():
    out = bytearray(struct.pack(">h", len(FLAG_TYPES)) + bytes(FLAG_TYPES))
    out += struct.pack(">h", len(ITEMS)) + b"".join(utf(s) for s in ITEMS)
    out += struct.pack(">h", len(LEVELS))
    for lv in LEVELS:
        out += struct.pack(">h", len(lv["texts"]))
        for text, signs in lv["texts"]:
            out += utf(text) + shorts([v for t in signs for v in t])
        out += struct.pack(">h", len(lv["events"]))
        for trigger, script in lv["events"]:
            out += shorts(trigger) + shorts(steps(script))
    path = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources", "bin", "events.bin")
    with open(path, "wb") as f:
        f.write(out)


if __name__ == "__main__":
    main()
