#!/usr/bin/env python3
"""Writes the C source of the engine stand-in (see stubs/engine/engine.h): one JNI function for every
native method of the project's compiled classes, which prints its call and arguments on one line and
returns a plain value (false, 0, "", an empty array; the key for Utils.NativeLoadString; -1, the end of
the stream, for a read of NativeFileInputStream).

Called by the build (pom.xml, process-classes): engine-standin.py CLASSES_DIR AAR_DIR OUT_C
The classes of the libraries (the AARs' classes.jar, unpacked into the same folder) are passed over.
"""
import os
import struct
import sys
import zipfile

ACC_STATIC, ACC_NATIVE = 0x0008, 0x0100
# descriptor letter -> (C type, argument printer, plain return value)
TYPES = {
    'Z': ('jboolean', 'arg_z', 'JNI_FALSE'), 'B': ('jbyte', 'arg_i', '0'), 'C': ('jchar', 'arg_i', '0'),
    'S': ('jshort', 'arg_i', '0'), 'I': ('jint', 'arg_i', '0'), 'J': ('jlong', 'arg_i', '0'),
    'F': ('jfloat', 'arg_d', '0'), 'D': ('jdouble', 'arg_d', '0'), 'V': ('void', None, None),
}


def natives(data):
    """The (name, descriptor, static) of each native method in a class file, and the class name."""
    pos, pool = 10, [None]
    count = struct.unpack_from('>H', data, 8)[0]
    while len(pool) < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack_from('>H', data, pos + 1)[0]
            pool.append(data[pos + 3:pos + 3 + n].decode('utf-8', 'replace'))
            pos += 3 + n
            continue
        size = {7: 3, 8: 3, 16: 3, 19: 3, 20: 3, 15: 4, 3: 5, 4: 5, 9: 5, 10: 5, 11: 5, 12: 5, 17: 5, 18: 5,
                5: 9, 6: 9}[tag]
        pool.append(data[pos + 1:pos + 3] if tag == 7 else None)
        if tag in (5, 6):
            pool.append(None)
        pos += size
    this = pool[struct.unpack_from('>H', pool[struct.unpack_from('>H', data, pos + 2)[0]])[0]]
    pos += 6
    pos += 2 + 2 * struct.unpack_from('>H', data, pos)[0]
    found = []
    for kind in ('fields', 'methods'):
        n = struct.unpack_from('>H', data, pos)[0]
        pos += 2
        for _ in range(n):
            flags, name, desc, attrs = struct.unpack_from('>HHHH', data, pos)
            pos += 8
            for _ in range(attrs):
                pos += 6 + struct.unpack_from('>I', data, pos + 2)[0]
            if kind == 'methods' and flags & ACC_NATIVE:
                found.append((pool[name], pool[desc], bool(flags & ACC_STATIC)))
    return this, found


def mangle(s):
    out = []
    for ch in s:
        if ch == '/':
            out.append('_')
        elif ch == '_':
            out.append('_1')
        elif ch == ';':
            out.append('_2')
        elif ch == '[':
            out.append('_3')
        elif ch.isascii() and ch.isalnum():
            out.append(ch)
        else:
            out.append('_0%04x' % ord(ch))
    return ''.join(out)


def params(desc):
    """The descriptor's argument types and return type, each as a descriptor string."""
    args, i = [], 1
    while desc[i] != ')':
        j = i
        while desc[j] == '[':
            j += 1
        j = desc.index(';', j) + 1 if desc[j] == 'L' else j + 1
        args.append(desc[i:j])
        i = j
    return args, desc[i + 1:]


def c_type(d):
    if d in TYPES:
        return TYPES[d][0]
    if d.startswith('['):
        return 'jobjectArray' if d[1] in 'L[' else 'j%sArray' % {'Z': 'boolean', 'B': 'byte', 'C': 'char',
            'S': 'short', 'I': 'int', 'J': 'long', 'F': 'float', 'D': 'double'}[d[1]]
    return 'jstring' if d == 'Ljava/lang/String;' else 'jobject'


def function(cls, name, desc, static, overloaded):
    args, ret = params(desc)
    symbol = 'Java_%s_%s' % (mangle(cls), mangle(name))
    if overloaded:
        symbol += '__' + mangle(desc[1:desc.index(')')])
    short = cls.rsplit('/', 1)[-1].replace('$', '.') + '.' + name
    decl = ['JNIEnv *env', 'jclass cls' if static else 'jobject self']
    body = ['\tcall_begin("%s");' % short]
    for k, a in enumerate(args):
        decl.append('%s a%d' % (c_type(a), k))
        if a in TYPES:
            body.append('\t%s(%s);' % (TYPES[a][1], 'a%d' % k))
        elif a == 'Ljava/lang/String;':
            body.append('\targ_s(env, a%d);' % k)
        else:
            body.append('\targ_o(env, a%d);' % k)
    body.append('\tcall_end(env);')
    if ret == 'V':
        pass
    elif short == 'App.NativeLoadLibs':
        body.append('\treturn JNI_TRUE;')
    elif short.startswith('NativeFileInputStream.NativeRead'):
        body.append('\treturn -1;')  # no file stands behind the handle: the stream is at its end
    elif ret in TYPES:
        body.append('\treturn %s;' % TYPES[ret][2])
    elif short == 'Utils.NativeLoadString':
        body.append('\treturn a0;')
    elif ret == 'Ljava/lang/String;':
        body.append('\treturn (*env)->NewStringUTF(env, "");')
    elif ret.startswith('[') and ret[1] not in 'L[':
        body.append('\treturn (*env)->New%sArray(env, 0);' % c_type(ret)[1:-5].capitalize())
    elif ret.startswith('['):
        element = ret[2:-1] if ret[1] == 'L' else ret[1:]
        body.append('\treturn (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "%s"), NULL);' % element)
    else:
        body.append('\treturn NULL;')
    return 'JNIEXPORT %s JNICALL %s(%s)\n{\n%s\n}\n' % (c_type(ret), symbol, ', '.join(decl), '\n'.join(body))


def main():
    classes, aars, out = sys.argv[1:4]
    library = set()
    for d in os.listdir(aars):
        for jar in (os.path.join(aars, d, 'classes.jar'),):
            if os.path.isfile(jar):
                library.update(zipfile.ZipFile(jar).namelist())
    found = []
    for root, _, files in os.walk(classes):
        for f in sorted(files):
            path = os.path.join(root, f)
            rel = os.path.relpath(path, classes).replace(os.sep, '/')
            if f.endswith('.class') and rel not in library:
                with open(path, 'rb') as fh:
                    cls, methods = natives(fh.read())
                for m in methods:
                    found.append((cls, m))
    names = {}
    for cls, (name, _, _) in found:
        names[(cls, name)] = names.get((cls, name), 0) + 1
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as fh:
        fh.write('/* Written by build/engine-standin.py: the engine stand-in\'s JNI functions. */\n')
        fh.write('#include "engine.h"\n\n')
        for cls, (name, desc, static) in sorted(found):
            fh.write(function(cls, name, desc, static, names[(cls, name)] > 1) + '\n')
    print('engine stand-in: %d native methods' % len(found))


if __name__ == '__main__':
    main()
