uniform mat4 uMVPMatrix;
uniform vec3 vCenter;
uniform float fAngle;
uniform vec3 vStart;
uniform int iCount;
uniform float fRadius;
uniform vec3 vCircleCenter;

attribute float fCornerIndex;

// a triangle fan of iCount vertices: vertex 0 is the centre, 1 .. iCount - 1 go round the rim
// and the last meets the first
void main() {
    vec3 p = vStart + vCircleCenter;
    if (fCornerIndex > 0.5) {
        float a = (fCornerIndex - 1.0) * 6.2831853 / max(float(iCount - 2), 1.0);
        p.xy += fRadius * vec2(cos(a), sin(a));
    }
    vec2 d = p.xy - vCenter.xy;
    float c = cos(fAngle);
    float s = sin(fAngle);
    p.xy = vCenter.xy + vec2(c * d.x - s * d.y, s * d.x + c * d.y);
    gl_Position = uMVPMatrix * vec4(p, 1.0);
}
