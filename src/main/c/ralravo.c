// native half of the class "Ralravo": sparse Cholesky factorization of ATA, handed to CHOLMOD

#include <stdlib.h>
#include <jni.h>
#include <cholmod.h>

// CHOLMOD's workspace, started before the first factorization.
static cholmod_common common;
static int started = 0;

// Each factorization keeps its factor in a slot of this table; its index is the id that Java holds.
static cholmod_factor **factors = NULL;
static int n_factors = 0;

//------------------------------------------------------------------------------
JNIEXPORT jint JNICALL
Java_ralravo_Ralravo_factorize( JNIEnv *env, jobject self, jint n_columns,
                                jintArray Ap, jintArray Ai, jdoubleArray Ax ) {
  if ( !started ) {
    cholmod_start( &common );
    common.print = 0;   // a failed factorization is reported as -1, not printed on the JVM's stdout
    started = 1;
  }

  // The matrix is symmetric with both triangles stored; stype -1 reads the lower one only.
  int nnz = (*env)->GetArrayLength( env, Ai );
  cholmod_sparse *A = cholmod_allocate_sparse( n_columns, n_columns, nnz, 1, 1, -1, CHOLMOD_REAL,
                                               &common );
  if ( A==NULL ) return -1;

  (*env)->GetIntArrayRegion( env, Ap, 0, n_columns+1, (jint*)A->p );
  (*env)->GetIntArrayRegion( env, Ai, 0, nnz, (jint*)A->i );
  (*env)->GetDoubleArrayRegion( env, Ax, 0, nnz, (double*)A->x );

  cholmod_factor *L = cholmod_analyze( A, &common );
  if ( L!=NULL ) cholmod_factorize( A, L, &common );
  cholmod_free_sparse( &A, &common );

  // Not positive definite (or out of memory): no factorization.
  if ( L==NULL || common.status!=CHOLMOD_OK || L->minor<L->n ) {
    cholmod_free_factor( &L, &common );
    return -1;
  }

  int id=0;
  while ( id<n_factors && factors[id]!=NULL ) id++;
  if ( id==n_factors ) {
    factors = realloc( factors, (n_factors+1) * sizeof(cholmod_factor*) );
    n_factors++;
  }
  factors[id] = L;
  return id;
}

//------------------------------------------------------------------------------
JNIEXPORT void JNICALL
Java_ralravo_Ralravo_solve( JNIEnv *env, jobject self, jint id, jdoubleArray b, jdoubleArray x ) {
  if ( id<0 || id>=n_factors || factors[id]==NULL ) {
    (*env)->ThrowNew( env, (*env)->FindClass( env, "java/lang/IllegalStateException" ),
                      "no factorization for this matrix" );
    return;
  }
  cholmod_factor *L = factors[id];

  cholmod_dense *B = cholmod_allocate_dense( L->n, 1, L->n, CHOLMOD_REAL, &common );
  (*env)->GetDoubleArrayRegion( env, b, 0, L->n, (double*)B->x );

  cholmod_dense *X = cholmod_solve( CHOLMOD_A, L, B, &common );
  (*env)->SetDoubleArrayRegion( env, x, 0, L->n, (double*)X->x );

  cholmod_free_dense( &B, &common );
  cholmod_free_dense( &X, &common );
}

//------------------------------------------------------------------------------
JNIEXPORT void JNICALL
Java_ralravo_Ralravo_release( JNIEnv *env, jobject self, jint id ) {
  cholmod_free_factor( &factors[id], &common );   // sets the slot back to NULL
}
