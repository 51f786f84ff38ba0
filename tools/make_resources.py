#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources/res, one file per numeric id:
blank one-colour PNG images, the animation tables that Animation reads, the stage maps that Level
reads and the menu tune. Run from the project's root: python3 tools/make_resources.py
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')


def write(rid, data):
    with open(os.path.join(OUT, str(rid)), 'wb') as f:
        f.write(data)


def png(rid, w, h, rgb):
    """A plain rectangle of one colour."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    write(rid, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def table(rid, rects, frames=(), sequences=()):
    """rects: (x, y, w, h); frames: (parts [(dx, dy, rect)], box (left, top, right, bottom));
    sequences: (pause, delay, [(offsetX, offsetY, frame)]). Laid out as Animation reads it."""
    t = [0] * 6
    t[1], t[2] = len(t), len(rects)
    for r in rects:
        t += list(r)
    t[3] = len(t)
    t += [0] * len(frames)
    for i, (parts, (left, top, right, bottom)) in enumerate(frames):
        t[t[3] + i] = len(t)
        t += [0, 0, 0, 0, len(parts), right, bottom, left, top]
        for p in parts:
            t += list(p)
    t[4], t[5] = len(sequences), len(t)
    t += [0] * len(sequences)
    for i, (pause, delay, steps) in enumerate(sequences):
        t[t[5] + i] = len(t)
        t += [0, 0, 0, 0, len(steps), pause << 8 | delay]
        for s in steps:
            t += list(s)
    write(rid, struct.pack('>h%dh' % len(t), len(t), *t))


def sprite(image, rid, colour, sizes, sequences):
    """sizes: the frames' (w, h), side by side in one image; each frame stands on its anchor,
    centred. sequences: (pause, delay, [frame index, ...])."""
    rects, x = [], 0
    for w, h in sizes:
        rects.append((x, 0, w, h))
        x += w
    png(image, x, max(h for w, h in sizes), colour)
    frames = [([(0, 0, i)], (0, 0, w - 1, h - 1)) for i, (w, h) in enumerate(sizes)]
    table(rid, rects, frames, [(p, d, [(-(sizes[f][0] // 2), -(sizes[f][1] - 1), f) for f in fs])
                               for p, d, fs in sequences])


def one(image, rid, colour, w, h, frames=1, delay=2):
    sprite(image, rid, colour, [(w, h)] * frames, [(0, delay, list(range(frames)))])


def level(rid, cols, rows, tileset, cells, actors):
    """cells: {(col, row): kind}; a tile is drawn where the kind is not 0. actors: (type, x, y,
    flags, owner, data bytes)."""
    kinds = bytearray(cols * rows)
    for (c, r), k in cells.items():
        kinds[r * cols + c] = k
    tiles = bytes(k and (1 if k == 2 else 2) for k in kinds)
    out = struct.pack('>hhh', cols, rows, tileset) + tiles + bytes(kinds) + struct.pack('>h', len(actors))
    for t, x, y, flags, owner, data in actors:
        out += struct.pack('>bhhbhb', t, x, y, flags, owner, len(data)) + bytes(data)
    write(rid, out)


def patrol(a, b):
    return [a & 255, a >> 8, b & 255, b >> 8]


def midi(rid, notes):
    track = b''
    for n in notes:
        track += b'\x00\x90' + bytes([n, 96]) + b'\x81\x00\x80' + bytes([n, 0])
    track += b'\x00\xff\x2f\x00'
    write(rid, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


os.makedirs(OUT, exist_ok=True)

# menus: splashes, sound strip, language strip, list marks, arrows, story pictures
png(145, 120, 60, (200, 170, 60))
png(146, 100, 50, (60, 120, 200))
png(147, 100, 50, (200, 80, 60))
png(148, 96, 32, (90, 160, 90))
png(149, 192, 24, (120, 90, 160))
png(150, 6, 6, (142, 84, 20))
png(151, 16, 8, (142, 84, 20))
png(215, 64, 40, (120, 170, 210))
png(216, 96, 40, (170, 140, 100))
png(217, 80, 40, (110, 150, 90))

# HUD: digits and the frames that hold them
png(156, 40, 6, (255, 255, 255))
table(77, [(i * 4, 0, 4, 6) for i in range(10)])
for image, rid in ((164, 85), (176, 97), (188, 106)):
    png(image, 24, 8, (60, 60, 60))
    table(rid, [(0, 0, 24, 8)])

# backdrops
png(174, 32, 32, (150, 120, 80))
png(175, 64, 16, (120, 160, 110))
png(183, 64, 16, (240, 240, 250))
png(184, 64, 24, (100, 150, 90))
png(185, 32, 32, (60, 110, 60))
png(186, 128, 32, (80, 170, 70))
png(187, 64, 8, (90, 90, 90))
png(214, 88, 88, (40, 40, 70))
png(213, 128, 16, (150, 100, 60))

# flying stage (types 0-7)
sprite(165, 86, (230, 60, 60), [(24, 12)] * 4, [(0, 2, [0]), (0, 2, [1]), (0, 2, [2]), (0, 2, [3])])
one(166, 87, (60, 60, 60), 16, 10)
one(167, 88, (90, 60, 120), 16, 10)
one(168, 89, (120, 60, 60), 20, 12)
one(169, 90, (30, 30, 30), 6, 6)
one(170, 91, (255, 120, 0), 6, 10, 2)
one(171, 92, (200, 200, 40), 12, 12, 2)
one(172, 93, (40, 200, 220), 10, 10, 2)
# ground stage (types 8-12)
one(177, 98, (220, 40, 40), 28, 12, 2)
one(178, 99, (40, 40, 200), 28, 12, 2)
one(179, 100, (200, 120, 40), 24, 12, 2)
one(180, 101, (120, 40, 160), 24, 14, 2)
one(181, 102, (40, 200, 220), 10, 10, 2)
# shooter stage (types 13-17)
one(189, 107, (220, 220, 240), 24, 10, 2)
one(190, 108, (255, 230, 0), 8, 2)
one(191, 109, (70, 70, 90), 20, 10, 2)
one(192, 110, (20, 20, 20), 4, 6)
one(193, 111, (40, 200, 220), 10, 10, 2)
# platform stage (types 18-33); the player: stand, walk, duck, jump, attack (reaching forward), down
sprite(157, 78, (220, 60, 60), [(12, 20), (12, 20), (12, 12), (12, 20), (20, 20), (16, 8)],
       [(0, 8, [0]), (0, 3, [0, 1]), (0, 8, [2]), (0, 4, [3, 3]), (0, 3, [1]), (0, 8, [0]),
        (0, 1, [4, 4, 4]), (0, 3, [5, 5, 5])])
sprite(158, 79, (60, 60, 200), [(14, 20)] * 4, [(0, 3, [0]), (0, 3, [0, 1]), (0, 3, [2, 2]), (0, 3, [3, 3])])
one(159, 80, (255, 255, 255), 16, 32)
one(160, 81, (240, 200, 60), 16, 16)
one(161, 82, (120, 120, 120), 12, 12)
one(162, 83, (240, 80, 160), 10, 10, 2)
one(163, 84, (250, 210, 0), 8, 8, 2)
sprite(200, 117, (60, 200, 60), [(16, 8), (16, 4)], [(0, 2, [0, 1])])
sprite(201, 118, (60, 160, 60), [(16, 8), (16, 4)], [(0, 2, [0, 1])])
one(203, 120, (150, 60, 200), 14, 10, 2)
sprite(202, 119, (140, 100, 60), [(8, 6), (24, 6), (48, 6)], [(0, 3, [0, 1, 2])])
one(204, 121, (200, 100, 40), 14, 16, 2)
one(211, 133, (200, 200, 200), 16, 8, 2, 4)
one(212, 134, (100, 100, 100), 8, 8)
sprite(209, 131, (100, 60, 30), [(16, 32), (16, 4)], [(0, 2, [0, 1])])
sprite(210, 132, (230, 230, 0), [(6, 12), (12, 4)], [(0, 2, [0, 1])])

# the menu tune
midi(76, [60, 64, 67, 72, 67, 64, 62, 65, 69, 65, 62, 59])

# maps: the platform stages. Row 13 is the ground (walls), column 0 and the last column walls.
def platform(rid, cols, gaps, cells, actors):
    grid = {(c, 13): 2 for c in range(cols) if c not in gaps}
    for r in range(13):
        grid[(0, r)] = grid[(cols - 1, r)] = 2
    grid.update(cells)
    level(rid, cols, 14, 213, grid, actors)

G = 207  # feet on the ground; a jump reaches row 11 (feet 175), a spring row 9 (feet 143)
S = 199  # a spring set into a row-12 block: its top is the block's, where a landing is seen
platform(70, 64, range(30, 33),
         dict([((c, 11), 1) for c in range(6, 10)] + [((c, 9), 1) for c in range(10, 15)]
              + [((27, 12), 2), ((44, 12), 2), ((58, 12), 2)] + [((c, 9), 1) for c in range(42, 47)] + [((c, 9), 1) for c in range(58, 62)]),
         [(18, 40, G, 0, -1, []),
          (24, 72, G, 0, -1, []), (24, 88, G, 0, -1, []),
          (24, 120, 175, 0, -1, []), (24, 136, 175, 0, -1, []),
          (25, 184, G, 0, -1, []),
          (23, 216, 143, 0, -1, []),
          (30, 264, G, 0, -1, []),
          (19, 340, G, 0, -1, patrol(310, 410)),
          (21, 456, G, 0, 10, []),
          (28, 504, 213, 0, -1, []),
          (27, 600, 150, 0, -1, patrol(560, 680)),
          (26, 712, S, 0, -1, []),
          (29, 770, G, 0, -1, patrol(740, 800)),
          (32, 856, G, 0, -1, []),
          (33, 824, G, 0, 14, []),
          (21, 888, G, 0, 17, []),
          (21, 968, 143, 0, -1, []),
          (25, 936, S, 0, -1, []),
          (24, 952, 143, 0, -1, []),
          (20, 992, G, 0, -1, [])])
platform(74, 48, range(20, 23),
         dict([((c, 11), 1) for c in range(8, 14)] + [((c, 9), 1) for c in range(13, 19)]
              + [((14, 12), 2), ((16, 12), 2), ((35, 12), 2)] + [((c, 9), 1) for c in range(34, 39)]),
         [(18, 40, G, 0, -1, []),
          (24, 100, G, 0, -1, []), (24, 150, 175, 0, -1, []), (24, 180, 175, 0, -1, []),
          (26, 232, S, 0, -1, []),
          (23, 272, 143, 0, -1, []),
          (30, 300, G, 0, -1, []),
          (27, 420, 120, 0, -1, patrol(380, 470)),
          (19, 440, G, 0, -1, patrol(400, 500)),
          (25, 568, S, 0, -1, []),
          (24, 584, 143, 0, -1, []),
          (29, 650, G, 0, -1, patrol(610, 700)),
          (20, 740, G, 0, -1, [])])
# the timed stages: no tiles; the map gives the size and the player
level(71, 11, 24, 0, {}, [(0, 44, 340, 0, -1, [])])
level(72, 11, 14, 0, {}, [(8, 40, 110, 0, -1, [])])
level(73, 11, 14, 0, {}, [(13, 40, 110, 0, -1, [])])
