#!/usr/bin/env python3
"""Writes the C source of the media engine stand-in (see stubs/webrtc/forward.h): one JNI function for
every native method of WebRTC's Java classes (org.webrtc, served without a native library for this
host), which hands its name, object and arguments to the Java stand-in (standin.webrtc.NativeMediaEngine)
and returns its answer.

Called by the build (pom.xml, process-classes): webrtc-standin.py WEBRTC_CLASSES_JAR OUT_C
"""
import collections
import importlib.util
import os
import sys
import zipfile

spec = importlib.util.spec_from_file_location(
    'engine_standin', os.path.join(os.path.dirname(os.path.abspath(__file__)), 'engine-standin.py'))
engine = importlib.util.module_from_spec(spec)
spec.loader.exec_module(engine)

# descriptor letter -> name of the forward.c helpers that box an argument and unbox the answer
KINDS = {'Z': 'z', 'B': 'b', 'C': 'c', 'S': 's', 'I': 'i', 'J': 'j', 'F': 'f', 'D': 'd'}


def function(cls, name, desc, static, overloaded):
    args, ret = engine.params(desc)
    symbol = 'Java_%s_%s' % (engine.mangle(cls), engine.mangle(name))
    if overloaded:
        symbol += '__' + engine.mangle(desc[1:desc.index(')')])
    short = cls.rsplit('/', 1)[-1].replace('$', '.') + '.' + name
    decl = ['JNIEnv *env', 'jclass cls' if static else 'jobject self']
    body = ['\tjobjectArray args = args_new(env, %d);' % len(args)]
    for k, a in enumerate(args):
        body.append('\tput_%s(env, args, %d, a%d);' % (KINDS.get(a, 'o'), k, k))
        decl.append('%s a%d' % (engine.c_type(a), k))
    call = 'forward(env, "%s", %s, args)' % (short, 'NULL' if static else 'self')
    if ret == 'V':
        body.append('\t%s;' % call)
    elif ret in KINDS:
        body.append('\treturn ret_%s(env, %s);' % (KINDS[ret], call))
    else:
        body.append('\treturn (%s)%s;' % (engine.c_type(ret), call))
    return 'JNIEXPORT %s JNICALL %s(%s)\n{\n%s\n}\n' % (engine.c_type(ret), symbol, ', '.join(decl), '\n'.join(body))


def main():
    jar, out = sys.argv[1:3]
    found = []
    with zipfile.ZipFile(jar) as z:
        for entry in sorted(z.namelist()):
            if entry.startswith('org/webrtc/') and entry.endswith('.class'):
                cls, methods = engine.natives(z.read(entry))
                found.extend((cls, m) for m in methods)
    # an overloaded native's symbol also carries its argument types
    overloads = collections.Counter((cls, method[0]) for cls, method in found)
    os.makedirs(os.path.dirname(out), exist_ok=True)
    functions = [function(cls, name, desc, static, overloads[(cls, name)] > 1) for cls, (name, desc, static) in found]
    with open(out, 'w') as fh:
        fh.write('/* Written by build/webrtc-standin.py: the media engine stand-in\'s JNI functions. */\n')
        fh.write('#include "forward.h"\n\n' + '\n'.join(functions))
    print('media engine stand-in: %d native methods' % len(found))


if __name__ == '__main__':
    main()
