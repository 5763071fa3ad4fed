# Writes the zip archives of res/raw that the old magazine editors copy out with AppUtil.write and
# unpack with ZipUtil.upZipFile, holding what the code reads after unpacking:
#  - anim_vertical_res, anim_horizontal_res (WebpageTemplateEditActivity, into the page cache
#    folder): the page templates slide.html (animations "slide_*"), flipbook.html ("flipbook") and
#    translation.html (the others), read by WebpageUtil(Context, File) and cut at "*****" into the
#    11 parts that WebpageUtil.general / createFlipBook fill in (title, cover, editor, title, date,
#    avatar, then music, pages JSON, cover info JSON, animation; the flip book puts its <li> pages
#    before the music). Vertical (position 1) and horizontal pages differ in the page shape only.
#  - anim_classical_res (old WebpageEditActivity): vmook_classic.html, cut into the 12 parts of
#    com.lz.magazine.WebpageUtil.createHtml (title, title, date, editor, first picture, paragraphs,
#    intro, avatar, user id, music, background JSON), and img/weizazhi_line.png that the paragraphs
#    name.
#  - animation_resource (AnimationSelectedActive, into "ez Share/animations"): animations.cfg, a
#    JSON array of {name, showname, imgurl, downurl}, and the preview pictures imgurl names.
# Run from src/main: python3 res-src/make_anim_zips.py
import struct, zlib, zipfile, json, os

OUT = 'res/raw'
STAMP = (2015, 1, 1, 0, 0, 0)

def png(w, h, rgb):
    r, g, b = rgb
    raw = b''.join(b'\x00' + bytes([r, g, b]) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')

def write_zip(name, entries):
    with zipfile.ZipFile(os.path.join(OUT, name), 'w', zipfile.ZIP_DEFLATED) as z:
        for path, data in entries:
            info = zipfile.ZipInfo(path, STAMP)
            info.compress_type = zipfile.ZIP_DEFLATED
            z.writestr(info, data)

CUT = '*****'

def head(shape):
    return ('<!DOCTYPE html>\n<html>\n<head>\n<meta charset="utf-8"/>\n'
            '<meta name="viewport" content="width=device-width, initial-scale=1"/>\n<title>', CUT,
            '</title>\n<style>\n'
            'body{margin:0;font-family:sans-serif;background:#fff}\n'
            '.cover{position:relative}.cover-img{width:100%;display:block}\n'
            '.info{padding:8px 12px}.avatar{width:40px;height:40px;border-radius:20px}\n'
            '.page{position:relative;overflow:hidden;' + shape + '}\n'
            '.page img{width:100%;height:auto}.text{padding:8px 12px}\n'
            '.slide_left #pages{display:flex;overflow-x:auto;scroll-snap-type:x mandatory}\n'
            '.slide_left .page{flex:0 0 100%;scroll-snap-align:start}\n'
            '.slide_up #pages{height:100vh;overflow-y:auto;scroll-snap-type:y mandatory}\n'
            '.slide_up .page{scroll-snap-align:start}\n'
            '.book{list-style:none;margin:0;padding:0}.book li{position:relative;' + shape + '}\n'
            '.f-hide{display:none}.textdiv{position:absolute;bottom:0;left:0;right:0;'
            'background:rgba(0,0,0,.5);color:#fff;padding:8px 12px}\n'
            '</style>\n</head>\n<body>\n<section class="cover">\n<img class="cover-img" src="', CUT,
            '"/>\n<div class="info">\n<p class="editor">', CUT,
            '</p>\n<h1 class="title">', CUT,
            '</h1>\n<p class="date">', CUT,
            '</p>\n<img class="avatar" src="', CUT)

PAGES = ('"/>\n</div>\n</section>\n')

def general(shape):
    # parts 0..10 of WebpageUtil.general
    return ''.join(head(shape) + (
        PAGES + '<div id="pages"></div>\n<audio id="bg_music" src="', CUT,
        '" autoplay="autoplay" loop="loop"></audio>\n<script>\nvar pages = ', CUT,
        ';\nvar coverInfo = ', CUT,
        ';\nvar animation = "', CUT,
        '";\ndocument.body.className = animation;\n'
        'var box = document.getElementById("pages");\n'
        'for (var i = 0; i < pages.length; i++) {\n'
        '  var page = document.createElement("div");\n  page.className = "page";\n'
        '  page.innerHTML = \'<img src="\' + pages[i].name + \'"/><div class="text">\''
        ' + pages[i].content + "</div>";\n'
        '  box.appendChild(page);\n}\n</script>\n</body>\n</html>\n'))

def flipbook(shape):
    # parts 0..10 of WebpageUtil.createFlipBook: the <li> pages come after part 6
    return ''.join(head(shape) + (
        PAGES + '<ul class="book">\n', CUT,
        '</ul>\n<audio id="bg_music" src="', CUT,
        '" autoplay="autoplay" loop="loop"></audio>\n<script>\nvar pages = ', CUT,
        ';\nvar coverInfo = ', CUT,
        ';\nvar items = document.querySelectorAll(".book li");\n'
        'for (var i = 0; i < items.length; i++) {\n'
        '  items[i].onclick = function () {\n'
        '    var text = this.querySelector(".textdiv");\n'
        '    if (text) text.classList.toggle("f-hide");\n  };\n}\n'
        '</script>\n</body>\n</html>\n'))

def templates(shape):
    return [('slide.html', general(shape)), ('translation.html', general(shape)),
            ('flipbook.html', flipbook(shape))]

write_zip('anim_vertical_res', templates('min-height:100vh'))
write_zip('anim_horizontal_res', templates('height:calc(100vw / 1.575)'))

# parts 0..11 of com.lz.magazine.WebpageUtil.createHtml
classic = ''.join((
    '<!DOCTYPE html>\n<html>\n<head>\n<meta charset="utf-8"/>\n'
    '<meta name="viewport" content="width=device-width, initial-scale=1"/>\n<title>', CUT,
    '</title>\n<style>\nbody{margin:0;font-family:sans-serif;background:#fff}\n'
    'header{padding:12px}.cover,article img{width:100%;display:block}article p{margin:8px 12px}\n'
    '.fall{position:fixed;top:-40px;pointer-events:none}\n</style>\n</head>\n<body>\n'
    '<header>\n<h1>', CUT,
    '</h1>\n<p class="date">', CUT,
    '</p>\n<p class="editor">', CUT,
    '</p>\n</header>\n<img class="cover" src="', CUT,
    '"/>\n<article>\n', CUT,
    '</article>\n<div id="intro" style="display:none">', CUT,
    '</div>\n<script>\nvar avatar = "', CUT,
    '";\nvar userid = "', CUT,
    '";\n</script>\n<audio id="bg_music" src="', CUT,
    '" autoplay="autoplay" loop="loop"></audio>\n<script>\nvar background = ', CUT,
    ';\nif (background) {\n'
    '  var flakes = [];\n'
    '  for (var i = 0; i < background.number; i++) {\n'
    '    var f = document.createElement("img");\n    f.src = background.fallImg;\n'
    '    f.className = "fall";\n    f.style.width = background.size + "px";\n'
    '    f.x = Math.random() * window.innerWidth;\n    f.y = -Math.random() * window.innerHeight;\n'
    '    document.body.appendChild(f);\n    flakes.push(f);\n  }\n'
    '  setInterval(function () {\n'
    '    for (var i = 0; i < flakes.length; i++) {\n'
    '      var f = flakes[i];\n      f.y += background.speed * 2;\n'
    '      f.x += Math.sin(background.degree * Math.PI / 180) * background.speed;\n'
    '      if (f.y > window.innerHeight) { f.y = -40; f.x = Math.random() * window.innerWidth; }\n'
    '      f.style.transform = "translate(" + f.x + "px," + f.y + "px)";\n    }\n  }, 40);\n}\n'
    '</script>\n</body>\n</html>\n'))
write_zip('anim_classical_res', [('vmook_classic.html', classic),
                                 ('img/weizazhi_line.png', png(64, 2, (0xC1, 0x19, 0x24)))])

animations = [
    {'name': 'slide_left', 'showname': '左右滑动', 'imgurl': 'slide_left.png', 'downurl': ''},
    {'name': 'slide_up', 'showname': '上下滑动', 'imgurl': 'slide_up.png', 'downurl': ''},
    {'name': 'flipbook', 'showname': '翻页书', 'imgurl': 'flipbook.png', 'downurl': ''},
]
colours = {'slide_left': (0x42, 0xA5, 0xF5), 'slide_up': (0x66, 0xBB, 0x6A), 'flipbook': (0xFF, 0xA7, 0x26)}
write_zip('animation_resource',
          [('animations.cfg', json.dumps(animations, ensure_ascii=False, indent=1))]
          + [(a['imgurl'], png(48, 48, colours[a['name']])) for a in animations])
