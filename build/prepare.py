#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs and makes R with Debian's aapt v1.

Classes of the main AARs go to target/classes, of the test-only ones to target/test-classes; their
res/ folders, rewritten for aapt v1, are compiled with the app's into target/resources.ap_, the app's
R into target/generated-sources/r, and each library's R from its R.txt with the final ids.
"""
import io, os, re, subprocess, sys, zipfile

TARGET = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
GEN = os.path.join(TARGET, 'generated-sources', 'r')
APP_PACKAGE = 'com.telteren.shababmall'


def aar_list(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(':') if p]


def unpack_jars(zf, dest):
    for entry in zf.namelist():
        if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
            with zipfile.ZipFile(io.BytesIO(zf.read(entry))) as jar:
                for member in jar.namelist():
                    if not member.endswith('/') and member != 'META-INF/MANIFEST.MF':
                        jar.extract(member, dest)


def rewrite(text, in_values):
    """The three changes aapt v1 needs in library XML."""
    text = re.sub(r'<id\s+name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s[^>]*name="android:[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    if not in_values:
        text = text.replace('"@id/', '"@+id/')
    return text


def unpack_res(index, zf, dest):
    res = [e for e in zf.namelist() if e.startswith('res/') and not e.endswith('/')]
    if not res:
        return None
    root = os.path.join(dest, str(index))
    for entry in res:
        path = os.path.join(root, entry)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        data = zf.read(entry)
        if entry.endswith('.xml'):
            data = rewrite(data.decode('utf-8'), entry.split('/')[1].startswith('values')).encode('utf-8')
        with open(path, 'wb') as f:
            f.write(data)
    return os.path.join(root, 'res')


def symbols(text):
    """R.txt lines as {(kind, name): (type, value)}."""
    table = {}
    for line in text.splitlines():
        parts = line.split(' ', 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def library_r(package, lib_table, final):
    classes = {}
    for (kind, name), (typ, _) in lib_table.items():
        typ, value = final.get((kind, name), (typ, '{ }' if typ == 'int[]' else '0'))
        decl = 'public static int[] %s = new int[] %s;' % (name, value) if typ == 'int[]' \
            else 'public static final int %s = %s;' % (name, value)
        classes.setdefault(kind, []).append(decl)
    body = ''.join('  public static final class %s {\n    %s\n  }\n' % (kind, '\n    '.join(decls))
                   for kind, decls in sorted(classes.items()))
    path = os.path.join(GEN, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('package %s;\n\npublic final class R {\n%s}\n' % (package, body))


def main():
    main_aars = aar_list('aars-main.txt')
    test_aars = [a for a in aar_list('aars-all.txt') if a not in main_aars]
    res_dirs, libraries = [], {}
    for index, aar in enumerate(main_aars):
        with zipfile.ZipFile(aar) as zf:
            unpack_jars(zf, os.path.join(TARGET, 'classes'))
            res = unpack_res(index, zf, os.path.join(TARGET, 'aar-res'))
            if res:
                res_dirs.append(res)
            if 'R.txt' in zf.namelist():
                package = re.search(r'package="([^"]+)"', zf.read('AndroidManifest.xml').decode()).group(1)
                libraries.setdefault(package, {}).update(symbols(zf.read('R.txt').decode()))
    for aar in test_aars:
        with zipfile.ZipFile(aar) as zf:
            unpack_jars(zf, os.path.join(TARGET, 'test-classes'))
    os.makedirs(GEN, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
               '-I', FRAMEWORK, '-S', 'src/main/res']
    for res in res_dirs:
        command += ['-S', res]
    command += ['-J', GEN, '--output-text-symbols', TARGET, '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)
    with open(os.path.join(TARGET, 'R.txt')) as f:
        final = symbols(f.read())
    for package, table in libraries.items():
        if package != APP_PACKAGE:
            library_r(package, table, final)


if __name__ == '__main__':
    sys.exit(main())
