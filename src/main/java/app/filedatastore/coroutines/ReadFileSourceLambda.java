/*
 * A two-argument coroutine body that runs ab.j_2.g on a FileDataSource's file source and returns
 * the outcome wrapped in Qa.i. invoke builds a new copy through create, binding the first argument
 * as scope, then runs that copy at once with Qa.o_2.a as input.
 */
package app.filedatastore.coroutines;

import functions.p_2;

import com.vk.push.core.filedatastore.FileDataSource;

import nb.z;

public final class ReadFileSourceLambda extends Wa.i implements p_2 {
    public Object scope;
    public final FileDataSource fileSource;

    public ReadFileSourceLambda(FileDataSource fileDataSource, Ua.d_2 completion) {
        super(2, completion);
        this.fileSource = fileDataSource;
    }

    @Override
    public final Ua.d_2 create(Object obj, Ua.d_2 completion) {
        // A new instance per call keeps one call's scope from overwriting another's.
        ReadFileSourceLambda readFileSourceLambda = new ReadFileSourceLambda(this.fileSource, completion);
        readFileSourceLambda.scope = obj;
        return readFileSourceLambda;
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        return ((ReadFileSourceLambda) create((z) obj, (Ua.d_2) completion)).invokeSuspend(Qa.o_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Qa.a_2.e(obj);
        z coroutineScope = (z) this.scope;
        FileDataSource fileDataSource = this.fileSource;
        // A Throwable from ab.j_2.g is not rethrown; Qa.a_2.b turns it into the value, so callers
        // get success or failure inside the same Qa.i wrapper.
        try {
            obj = ab.j_2.g(FileDataSource._access$getFileSource(fileDataSource));
        } catch (Throwable th) {
            obj = Qa.a_2.b(th);
        }
        return new Qa.i(obj);
    }
}
